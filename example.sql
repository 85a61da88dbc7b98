-- Input for the start: two calendars and three events, dates relative to now (milliseconds).
INSERT INTO calendars (_id, name, visible) VALUES (1, 'Personal', 1);
INSERT INTO calendars (_id, name, visible) VALUES (2, 'Work', 1);
INSERT INTO events (calendar_id, title, description, dtstart, dtend, eventTimezone)
    VALUES (1, 'Pay the bills #', 'Electricity and water', (strftime('%s', 'now') + 3 * 86400) * 1000, (strftime('%s', 'now') + 3 * 86400 + 3600) * 1000, 'Europe/Warsaw');
INSERT INTO events (calendar_id, title, description, dtstart, dtend, eventTimezone)
    VALUES (1, 'Renew the passport #', '', (strftime('%s', 'now') - 10 * 86400) * 1000, (strftime('%s', 'now') - 10 * 86400 + 3600) * 1000, 'Europe/Warsaw');
INSERT INTO events (calendar_id, title, description, dtstart, dtend, eventTimezone)
    VALUES (2, 'Send the report #', '', (strftime('%s', 'now') + 86400) * 1000, (strftime('%s', 'now') + 86400 + 3600) * 1000, 'Europe/Warsaw');
