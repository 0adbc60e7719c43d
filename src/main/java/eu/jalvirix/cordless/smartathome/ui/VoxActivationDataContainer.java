/*
 * Retained headless fragment that runs a device activation flow through VoxClient on background
 * AsyncTasks and reports numbered result codes to its host activity. On creation it reads the
 * bootstrap status, the setup-wizard initiator and the firmware-upgrade status. From these it
 * either reports a final code or logs in the activation user. A successful login starts two
 * repeating jobs on the scheduler and moves the setup wizard to WaitingPUK. A later setMicCode
 * call writes the code, stops those jobs and sets the wizard state to Bootstrapping. Results that
 * arrive while no activity is attached are stored in pendingResult instead of being delivered.
 */
package eu.jalvirix.cordless.smartathome.ui;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;

import eu.jalvirix.cordless.utils.SahLog;
import eu.jalvirix.cordless.vox.VoxClient;

import java.util.HashMap;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class VoxActivationDataContainer extends Fragment {

    /**
     * The host activity must implement this interface; onAttach casts the activity to it and fails
     * otherwise.
     */
    public interface VoxActivationDataFeedback {
        /**
         * @param result
         * 1: EASYBOX_STATE: unknown, 2: EASYBOX_STATE: firmware upgrading
         * 4: Device check failed, 5: Setup wizard started, 6: Setting mic code failed, 7: MIC code set correctly, 8: finished
         */
        void onActivationResult(int result);
    }

    private VoxActivationDataFeedback feedbackListener;
    /**
     * Holds the last result code produced while detached; each later detached result overwrites
     * it, and nothing in this class clears it.
     */
    public Integer pendingResult = null;

    /**
     * Three-thread executor owned by the fragment; because the instance is retained, it survives
     * configuration changes along with the jobs it runs.
     */
    private ScheduledThreadPoolExecutor scheduler;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // retain this fragment
        setRetainInstance(true);

        scheduler = new ScheduledThreadPoolExecutor(3);

        // read the current activation state
        checkActivationState(false);
    }

    @Override
    public void onAttach(Activity activity) {
        try {
            feedbackListener = (VoxActivationDataFeedback)activity;
        } catch(Exception e) {
            throw new ClassCastException(activity.toString() + " must implement missing listener");
        }
        super.onAttach(activity);
    }

    @Override
    public void onDetach() {
        // Clearing the listener sends results produced during a configuration change into
        // pendingResult rather than to a destroyed activity.
        feedbackListener = null;
        super.onDetach();
    }

    @Override
    public void onDestroy() {
        scheduler.shutdownNow();
        super.onDestroy();
    }

    /**
     * Called only from onPostExecute on the main thread, the same thread as onAttach and onDetach,
     * so the listener check and the call see a consistent value.
     */
    private void commitActivationResult(int result) {
        Log.i("VoxActivationDataContai", "commitVoxActivationResult result : " + result);

        if (feedbackListener == null) {
            pendingResult = result;
        } else {
            feedbackListener.onActivationResult(result);
        }
    }

    public void setMicCode( String micCode ) {
        new SetBootstrapCredentialsTask().execute( micCode );
    }
    public void checkDeviceReady() {
        new CheckReadyTask().execute();
    }
    public void checkActivationState( boolean ignoreCache ) {
        new AsyncGetActivationState().execute( ignoreCache );
    }

    /**
     * Both jobs start with no initial delay; one writes KeepAlive to the wizard status every 2 s,
     * the other calls sendKeepAlive every 10 s.
     */
    private void startPolling() {
        scheduler.scheduleAtFixedRate(new KeepAliveSender(),
                0L, 2000, TimeUnit.MILLISECONDS);
        scheduler.scheduleAtFixedRate(new PeriodicPoller(),
                0L, 1000 * 10, TimeUnit.MILLISECONDS);
    }
    private void stopPolling() {
        // shutdownNow interrupts both repeating jobs, and the executor then rejects any later
        // scheduling on this instance.
        scheduler.shutdownNow();
    }

    private class KeepAliveSender implements Runnable {
        public void run() {
            // The exception is caught because scheduleAtFixedRate suppresses all further runs of a
            // job once one run throws.
            try {
                VoxClient.getInstance().setVoxParameters(false,
                        new String[] {"InternetGatewayDevice.X_JUNGO_COM_SetupWizard.Status"},
                        new String[] {"KeepAlive"}
                );
            } catch( Exception e ) {
                SahLog.error( "VoxActivationDataContainer", Log.getStackTraceString( e ) );
            }
        }
    }
    private class PeriodicPoller implements Runnable {
        public void run() {
            try {
                VoxClient.getInstance().sendKeepAlive();
            } catch( Exception e ) {
                SahLog.error( "VoxActivationDataContainer", Log.getStackTraceString( e ) );
            }
        }
    }

    private class CheckReadyTask extends AsyncTask<Void, Integer, Boolean> {
        @Override
        protected Boolean doInBackground(Void ... params) {
            return VoxClient.getInstance().loginActivationUser();
        }
        @Override
        protected void onPostExecute(Boolean result) {
            // On login success polling starts first and then the wizard is started; login failure
            // reports 4.
            if(result) {
                // user logged on successful
                // start polling thread
                startPolling();
                new StartSetupWizardTask().execute();
            } else {
                commitActivationResult(4);
            }
        }
    }

    private class StartSetupWizardTask extends AsyncTask<Void, Integer, Boolean> {
        @Override
        protected Boolean doInBackground(Void ... params) {
            String initiatorPath = "InternetGatewayDevice.X_JUNGO_COM_SetupWizard.Initiator";
            String statusPath = "InternetGatewayDevice.X_JUNGO_COM_SetupWizard.Status";
            String statePath = "InternetGatewayDevice.X_JUNGO_COM_SetupWizard.State";
            // Writes initiator APP, status Started and state WaitingPUK in one call; only success
            // reports 5, and a failed write reports nothing.
            return VoxClient.getInstance().setVoxParameters(false,
                new String[]{ initiatorPath, statusPath, statePath },
                new String[]{ "APP", "Started", "WaitingPUK" }
            );
        }
        @Override
        protected void onPostExecute( Boolean result ) {
            if( result )
                commitActivationResult(5);
        }
    }

    private class SetBootstrapCredentialsTask extends AsyncTask<String, Object, Boolean> {
        @Override
        protected Boolean doInBackground(String ... params) {
            String micCode = params[0];

            String variable = "InternetGatewayDevice.ManagementServer.X_JUNGO_COM_BootstrapCredentials";
            boolean successfullySet = VoxClient.getInstance().setVoxParameters(false,
                    new String[]{ variable },
                    new String[]{ micCode });

            Log.i("AsyncSetMicCode", "EASYBOX_BS_CREDENTIALS successfullySet : " + successfullySet);

            // Polling stops only when the credentials were accepted. The Bootstrapping write
            // result is only logged and does not change the return value, so 7 is reported even if
            // that second write fails.
            if( successfullySet ) {
                // stop the app-polling
                stopPolling();

                // mic code set, move the setup wizard to bootstrapping
                variable = "InternetGatewayDevice.X_JUNGO_COM_SetupWizard.State";
                boolean swStateSuccessfullySet = VoxClient.getInstance().setVoxParameters(false,
                        new String[]{ variable },
                        new String[]{ "Bootstrapping" });
                Log.i("AsyncSetMicCode", "EASYBOX_SW_STATE swStateSuccessfullySet : " + swStateSuccessfullySet);
            }
            return successfullySet;
        }

        @Override
        protected void onPostExecute( Boolean result ) {
            if( result )
                commitActivationResult(7);
            else
                commitActivationResult(6);
        }
    }

    public class AsyncGetActivationState extends AsyncTask<Boolean, Object, HashMap<String, String> > {
        @Override
        protected HashMap<String, String> doInBackground(Boolean ... params) {
            boolean ignoreCache = params[0];

            HashMap<String, String> responseMap = null;
            int attemptNumber = 0;
            // Makes at most 3 attempts and sleeps 4 s before each retry, and also before the first
            // when ignoreCache is set. With ignoreCache false and the status missing every time,
            // attempts run at about 0 s, 4 s and 8 s, and the last map is returned.
            do {
                Log.d("AsyncGetActivationState", "attemptNumber " + attemptNumber);
                if (ignoreCache || attemptNumber > 0) {
                    try {
                        Thread.sleep(4000);
                    } catch (InterruptedException e) {
                        // An interrupted sleep is only logged; the query for that attempt still
                        // runs.
                        Log.e(AsyncGetActivationState.class.getSimpleName(), e.getMessage());
                    }
                }

                responseMap = VoxClient.getInstance().getVoxParameters(false,
                        new String[]{
                                "InternetGatewayDevice.ManagementServer.X_JUNGO_COM_BootstrapStatus",
                                "InternetGatewayDevice.X_JUNGO_COM_SetupWizard.Initiator",
                                "InternetGatewayDevice.DeviceInfo.X_JUNGO_COM_FirmwareUpgradeStatus"
                        });
                attemptNumber++;
            } while ((responseMap == null || responseMap.get("InternetGatewayDevice.ManagementServer.X_JUNGO_COM_BootstrapStatus") == null) && attemptNumber < 3);

            return responseMap;
        }

        @Override
        protected void onPostExecute(HashMap<String, String> responseMap) {
            // A null map or missing status ends with only a log entry; no result code is reported.
            if( responseMap == null ) {
                Log.e("AsyncGetActivationState", "responseMap == null");
                return;
            }

            String bootStrapStatus = responseMap.get("InternetGatewayDevice.ManagementServer.X_JUNGO_COM_BootstrapStatus");
            if( bootStrapStatus == null ) {
                Log.e("AsyncGetActivationState", "bootStrapStatus == null");
                return;
            }

            // Checked in priority order: exact, case-sensitive BsFinished gives 8; initiator None
            // with pending or wrong credentials starts the login flow; firmware InProgress gives
            // 2; anything else gives 1.
            if( bootStrapStatus.equals( "BsFinished" ) ) {
                commitActivationResult(8); // 8: finished!
            } else if( "None".equalsIgnoreCase(responseMap.get("InternetGatewayDevice.X_JUNGO_COM_SetupWizard.Initiator")) &&
                       (bootStrapStatus.equalsIgnoreCase("PendingCredentials") || bootStrapStatus.equalsIgnoreCase("WrongCredentials")) ) {
                checkDeviceReady();
            } else if( "InProgress".equalsIgnoreCase(responseMap.get("InternetGatewayDevice.DeviceInfo.X_JUNGO_COM_FirmwareUpgradeStatus")) ){
                commitActivationResult(2); // 2: firmware upgrade in progress
            } else {
                commitActivationResult(1); // 1: unknown
            }
        }
    }
}
