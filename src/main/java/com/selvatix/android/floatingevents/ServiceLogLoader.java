/*
 * Subclasses Gson's TypeToken so the generic type ArrayList of FlevIntentService.LogItem survives
 * erasure, and keeps a service reference alongside.
 */
package com.selvatix.android.floatingevents;

import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

class ServiceLogLoader extends TypeToken<ArrayList<FlevIntentService.LogItem>> {
    final FlevIntentService service;

    ServiceLogLoader(FlevIntentService service) {
        super();
        this.service = service;
    }
}
