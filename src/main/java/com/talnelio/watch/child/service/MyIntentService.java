/*
 * Receives queued intents on a worker thread, reads the serializable "tldData" extra, logs it as
 * JSON and passes it to Check.checkTldData with this service as the context.
 */
package com.talnelio.watch.child.service;

import android.app.IntentService;
import android.content.Intent;

import com.alibaba.fastjson.JSON;
import com.talnelio.watch.child.entity.TldData;
import com.talnelio.watch.child.utils.Check;
import com.talnelio.watch.child.utils.Log;

public class MyIntentService extends IntentService {

    public MyIntentService() {
        super("MyIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // getExtras() is used without a null check, so every intent sent here must carry extras.
        TldData tldData = (TldData) intent.getExtras().getSerializable("tldData");
        if (tldData != null) {
            Log.d("处理-->" + JSON.toJSONString(tldData));
            Check.checkTldData(MyIntentService.this, tldData);
        }
    }

}
