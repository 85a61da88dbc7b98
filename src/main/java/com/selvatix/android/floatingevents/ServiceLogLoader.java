package com.selvatix.android.floatingevents;

import java.util.ArrayList;

class ServiceLogLoader extends b.a.a.c.a_2<ArrayList<FlevIntentService.LogItem>> {
    final FlevIntentService service;

    ServiceLogLoader(FlevIntentService service) {
        super();
        this.service = service;
    }
}
