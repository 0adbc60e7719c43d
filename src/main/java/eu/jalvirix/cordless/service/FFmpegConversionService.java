package eu.jalvirix.cordless.service;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import eu.jalvirix.cordless.utils.Util;

public class FFmpegConversionService extends IntentService {

    public static final String[] outputExtensions = new String[] {"_c.avi", ".mp4", ".avi"};

    public FFmpegConversionService()
    {
        super("FFmpegConversionService");
    }

    @Override
    protected void onHandleIntent(Intent workIntent)
    {
    }

    /**
     * Sends message to listeners with the status of the conversion
     * @param success if the conversion process was successfull
     * @param context context used for sending the broadcast
     */
    public static void notifyConversionResult(boolean success, Context context) {
        Bundle bundle = new Bundle();
        bundle.putBoolean("result", success);
        Util.sendLocalBroadcast(context, "eu.jalvirix.cordless.service.FFmpegConversionService", bundle);
    }
}
