/*
 * Counts seconds on a background thread and, while sending is enabled, posts the elapsed time as
 * mm:ss to a handler once per second with the active call id. The count keeps running whether or
 * not messages are sent.
 */
package eu.jalvirix.cordless.widgets;

import android.os.Handler;
import android.os.Message;

import java.util.ArrayList;

public class CallDurationThread extends Thread {

    private boolean running;
    private Handler handler;
    private int callId;
    private static ArrayList<Integer> callIds = new ArrayList<Integer>();
    private boolean sendMessage;
    private long  elapsedTime;

    public CallDurationThread(Handler handler){
        this.handler = handler;
    }

    /**
     * set to true to post a message to the handler that contains the value of elapsedtime
     */
    public void setSendMessage(boolean value){
        this.sendMessage = value;
        // Turning sending on posts the current value at once, so the display does not wait for the
        // next tick.
        if(true == this.sendMessage){
            sendDurationMessage();
        }
    }

    @Override
    public void run() {

        running = true;

        while(running){

            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                // An interrupt during the sleep ends the thread at once, without a final message.
                return;
            }

            // increment seconds
            elapsedTime++;

            if(true == running && true == sendMessage){
                sendDurationMessage();
            }

        }

    }

    public void setCallIdActive(int callId){
        callIds.add(callId);
        this.callId = callId;
    }
    
    /**
     * send a message to the handler that contains the elapsed time
     */
    private void sendDurationMessage(){
        if(null != handler){
            // Messages use what code 3, with the text in obj and the id from setCallIdActive in
            // arg1, which is 0 if that was never called.
            Message message = handler.obtainMessage(3);
            message.obj = formatDuration();
            message.arg1 = this.callId;
            handler.sendMessage(message);
        }
    }

    private String formatDuration(){

        String result = "";

        int seconds = (int) (elapsedTime % 60);
        // Minutes wrap at 60 and hours are dropped: 3725 seconds is 62 minutes and 5 seconds,
        // shown as "02:05".
        int minutes = (int) ((elapsedTime / 60) % 60);

        result += (minutes < 10 ? "0" : "") + minutes + ":" + (seconds < 10 ? "0" : "") + seconds;

        return result;

    }

    public long getElapsedTime(){
        return elapsedTime;
    }

}
