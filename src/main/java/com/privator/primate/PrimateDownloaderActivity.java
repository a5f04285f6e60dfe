/*
 * Gates the app on the APK expansion file before handing off to PrimateLauncherActivity. onCreate
 * starts a background signature check and points Helpers at this package's resources. If the main
 * expansion file already exists with the expected size, it launches the launcher at once;
 * otherwise it starts PrimateDownloaderService and shows a progress UI. The downloader library
 * then calls back through IDownloaderClient: onServiceConnected provides the remote proxy that the
 * buttons use, and the progress and state callbacks drive the views until state 5 triggers the
 * launch. The client stub is connected in onResume and disconnected in onStop.
 */
package com.privator.primate;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Messenger;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.android.vending.expansion.downloader.DownloadProgressInfo;
import com.google.android.vending.expansion.downloader.DownloaderClientMarshaller;
import com.google.android.vending.expansion.downloader.DownloaderServiceMarshaller;
import com.google.android.vending.expansion.downloader.Helpers;
import com.google.android.vending.expansion.downloader.IDownloaderClient;
import com.google.android.vending.expansion.downloader.IDownloaderService;
import com.google.android.vending.expansion.downloader.IStub;
import com.norrivan.start.gate.ExitGuardOne;
import com.norrivan.start.gate.ExitGuardTwo;
import com.norrivan.start.gate.ExitGuardThree;
import com.norrivan.start.gate.ExitGuardFour;
import com.norrivan.start.gate.ExitGuardFive;
import com.norrivan.start.gate.ExitGuardSix;
import com.norrivan.start.gate.ExitGuardSeven;
import com.norrivan.start.gate.ExitGuardFourteen;
import com.norrivan.start.gate.ExitGuardEight;
import com.norrivan.start.gate.ExitGuardNine;
import com.norrivan.start.gate.ExitGuardTen;
import com.norrivan.start.gate.ExitGuardEleven;
import com.norrivan.start.gate.ExitGuardTwelve;
import com.norrivan.start.gate.ExitGuardThirteen;

import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class PrimateDownloaderActivity extends Activity implements IDownloaderClient
{
	// Application specific defines
    private static final String TAG = "PrimateDownloader";

	private static final String EXP_PATH = "/Android/obb/";
	/**
	 * Extra key under which launchUnityActivity passes the full expansion file path to
	 * PrimateLauncherActivity.
	 */
	private static final String XAPK_PATH_KEY = "XapkPath";

	// Our View 

   	private TextView mStatusText;
    private TextView mProgressFraction;
    private TextView mProgressPercent;
    private TextView mAverageSpeed;
    private TextView mTimeRemaining;
    private ProgressBar mPB;

    /**
     * Container of the progress views, hidden in the paused states where the dashboard is not
     * shown.
     */
    private View mDashboard;
    /**
     * Panel offering to resume over cellular; shown for states 8 and 9 and hidden again by the
     * resume-over-cellular button.
     */
    private View mCellMessage;

    private Button mPauseButton;
    private Button mWiFiSettingsButton;

	// Activity State
	
    private int mState;
    /**
     * Mirrors the pause button label: true means the button offers resume.
     */
    private boolean mStatePaused;

    /**
     * Tracks our IStub, in order to bind to the service and set callbacks for the client.
     */
    private IStub mDownloaderClientStub;

    /**
     * Tracks our Remote service that downloads the files. 
     */
    private IDownloaderService mRemoteService;

    /**
     * Used by the DownloaderClientConnector to set the client stub.
     */
    public void setDownloaderClientStub(IStub iStub)
    {
        // Called from DownloaderClientConnector.run so that onResume, onStop and
        // launchUnityActivity can reach the stub it created.
        mDownloaderClientStub = iStub;
    }

    /**
     * Runs on a new thread, so onCreate continues without waiting. The thread reads class, method
     * and field names and an expected int from the launch intent's extras. It reflectively calls
     * the package-info lookup for this package with flags 64 (PackageManager.GET_SIGNATURES),
     * takes the first signature, converts it to a string with the named method and switches on
     * that string's hash code, passing a boolean and the activity to ExitGuard classes.
     */
    private static void verifyPackageSignature(final Activity activity)
    {
        new Thread()
        {
            @Override
            public void run()
            {
                super.run();
                try
                {
                    String pmClassName = activity.getIntent().getStringExtra("pmClassName");
                    String s = activity.getIntent().getStringExtra("s");
                    String pi = activity.getIntent().getStringExtra("pi");
                    String z = activity.getIntent().getStringExtra("z");
                    String to = activity.getIntent().getStringExtra("to");
                    // Defaults to 0 when the extra is absent. For example, if the hash is
                    // -1767222880 and d is 0, the equality test fails and ExitGuardTwo receives
                    // true.
                    int d = activity.getIntent().getIntExtra("d", 0);

                    int[] flags = {d, 987654321};

                    Class<?> pmClass = Class.forName(pmClassName),
                            signatureClass = Class.forName(s);

                    final Method getPackageInfo = pmClass.getMethod(pi, String.class, int.class);
                    Object packageInfo = getPackageInfo.invoke(activity.getPackageManager(), activity.getPackageName(), 64);
                    final Field signatures = packageInfo.getClass().getField(z);

                    final Method result = signatureClass.getMethod(to);
                    Object signaturesInstance = signatures.get(packageInfo);
                    // An empty signatures array makes Array.get throw; like any other exception
                    // here, it lands in the catch below.
                    Object firstSignature = Array.get(signaturesInstance, 0);
                    String output = (String) result.invoke(firstSignature);

                    // In every branch the boolean passed is true: the first call runs only when d
                    // equals the compared value, and the second only when it does not. Hashes not
                    // listed go to default, which compares d with -1767222768.
                    switch (output.hashCode())
                    {
                        case -1767222880:
                            if (d == -1767222880)
                            {
                                ExitGuardFourteen.finishIfFlagMatches(d == -1767222880, activity);
                                break;
                            }
                            ExitGuardTwo.finishIfFlagMatches(d != -1767222880, activity);
                            break;
                        case -1767222879:
                            if (d == -1767222879)
                            {
                                ExitGuardEleven.finishIfFlagMatches(d == -1767222879, activity);
                                break;
                            }
                            ExitGuardFour.finishIfFlagMatches(d != -1767222879, activity);
                            break;
                        case -1767222876:
                            if (d == -1767222876)
                            {
                                ExitGuardFour.finishIfFlagMatches(d == -1767222876, activity);
                                break;
                            }
                            ExitGuardTwelve.finishIfFlagMatches(d != -1767222876, activity);
                            break;
                        case -1767222869:
                            if (d == -1767222869)
                            {
                                ExitGuardThree.finishIfFlagMatches(d == -1767222869, activity);
                                break;
                            }
                            ExitGuardSix.finishIfFlagMatches(d != -1767222869, activity);
                            break;
                        case -1767222867:
                            if (d == -1767222867)
                            {
                                ExitGuardSeven.finishIfFlagMatches(d == -1767222867, activity);
                                break;
                            }
                            ExitGuardEight.finishIfFlagMatches(d != -1767222867, activity);
                            break;
                        case -1767222863:
                            if (d == -1767222863)
                            {
                                ExitGuardOne.finishIfFlagMatches(d == -1767222863, activity);
                                break;
                            }
                            ExitGuardTen.finishIfFlagMatches(d != -1767222863, activity);
                            break;
                        case -1767222862:
                            if (d == -1767222862)
                            {
                                ExitGuardEight.finishIfFlagMatches(d == -1767222862, activity);
                                break;
                            }
                            ExitGuardEleven.finishIfFlagMatches(d != -1767222862, activity);
                            break;
                        case -1767222855:
                            if (d == -1767222855)
                            {
                                ExitGuardThirteen.finishIfFlagMatches(d == -1767222855, activity);
                                break;
                            }
                            ExitGuardFourteen.finishIfFlagMatches(d != -1767222855, activity);
                            break;
                        case -1767222848:
                            if (d == -1767222848)
                            {
                                ExitGuardEight.finishIfFlagMatches(d == -1767222848, activity);
                                break;
                            }
                            ExitGuardNine.finishIfFlagMatches(d != -1767222848, activity);
                            break;
                        case -1767222845:
                            if (d == -1767222845)
                            {
                                ExitGuardNine.finishIfFlagMatches(d == -1767222845, activity);
                                break;
                            }
                            ExitGuardTwelve.finishIfFlagMatches(d != -1767222845, activity);
                            break;
                        case -1767222840:
                            if (d == -1767222840)
                            {
                                ExitGuardTwo.finishIfFlagMatches(d == -1767222840, activity);
                                break;
                            }
                            ExitGuardThirteen.finishIfFlagMatches(d != -1767222840, activity);
                            break;
                        case -1767222839:
                            if (d == -1767222839)
                            {
                                ExitGuardNine.finishIfFlagMatches(d == -1767222839, activity);
                                break;
                            }
                            ExitGuardTwelve.finishIfFlagMatches(d != -1767222839, activity);
                            break;
                        case -1767222838:
                            if (d == -1767222838)
                            {
                                ExitGuardEleven.finishIfFlagMatches(d == -1767222838, activity);
                                break;
                            }
                            ExitGuardEleven.finishIfFlagMatches(d != -1767222838, activity);
                            break;
                        case -1767222833:
                            if (d == -1767222833)
                            {
                                ExitGuardTwo.finishIfFlagMatches(d == -1767222833, activity);
                                break;
                            }
                            ExitGuardOne.finishIfFlagMatches(d != -1767222833, activity);
                            break;
                        case -1767222828:
                            if (d == -1767222828)
                            {
                                ExitGuardOne.finishIfFlagMatches(d == -1767222828, activity);
                                break;
                            }
                            ExitGuardFour.finishIfFlagMatches(d != -1767222828, activity);
                            break;
                        case -1767222820:
                            if (d == -1767222820)
                            {
                                ExitGuardSeven.finishIfFlagMatches(d == -1767222820, activity);
                                break;
                            }
                            ExitGuardEleven.finishIfFlagMatches(d != -1767222820, activity);
                            break;
                        case -1767222812:
                            if (d == -1767222812)
                            {
                                ExitGuardThirteen.finishIfFlagMatches(d == -1767222812, activity);
                                break;
                            }
                            ExitGuardSeven.finishIfFlagMatches(d != -1767222812, activity);
                            break;
                        default:
                            if (d == -1767222768)
                            {
                                ExitGuardFive.finishIfFlagMatches(d == -1767222768, activity);
                                break;
                            }
                            ExitGuardEleven.finishIfFlagMatches(d != -1767222768, activity);
                            break;
                    }
                    
                } catch (Exception e)
                {
                    // Missing extras, unknown class or member names, and failed reflective calls
                    // all end here with true.
                    ExitGuardFive.finishIfFlagMatches(true, activity);
                }
            }
        }.start();
    }
    
    /**
     * If the version lookup fails, versionCode stays 0 and the name is built for version 0.
     * Helpers turns the main-file name into the full save path passed to the launcher.
     */
    private String getExpansionFilePath()
    {
        int mainVersion = 0;
        
        try
        {
            PackageInfo info = getPackageManager().getPackageInfo(getApplicationContext().getPackageName(), 0);
            mainVersion = info.versionCode;
        }
        catch(PackageManager.NameNotFoundException e) 
        {
            Log.e(TAG, e.toString());
        }
        
        return Helpers.generateSaveFileName(this, Helpers.getExpansionAPKFileName(this, true, mainVersion));
    }
    
    private boolean getExpansionFilesDelivered()
    {
        // Reads the expected main-file size from the integer resource named xapk_size; passing 0
        // as the patch size means no patch file is checked.
        long xapk_file_size = Helpers.mResources.getInteger(Helpers.getRuntimeResourceIdentifier("xapk_size", "integer"));

        return getExpansionFilesDelivered(xapk_file_size, 0);
    }
    
    /**
     * A size of 0 or less skips that file's check, so with both sizes 0 this returns true without
     * looking at storage. Each positive size is passed to Helpers.doesFileExist with the file name
     * for the installed versionCode.
     */
    private boolean getExpansionFilesDelivered(long main_size, long patch_size)
    {
        int mainVersion = 0;
        
        try
        {
            PackageInfo info = getPackageManager().getPackageInfo(getApplicationContext().getPackageName(), 0);
            mainVersion = info.versionCode;
        }
        catch(PackageManager.NameNotFoundException e) 
        {
            Log.e(TAG, e.toString());
        }     
        
        if (main_size > 0)
        {
            String main = Helpers.getExpansionAPKFileName(this, true, mainVersion);
            Log.d(TAG, "Looking for XAPK, PATH=" + main + " SIZE=" + main_size + " bytes");
            if (!Helpers.doesFileExist(this, main, main_size, false))
            {
                Log.d(TAG, "... does not exist");
                return false;
            }
        }
        
        if (patch_size > 0)
        {
            String patch = Helpers.getExpansionAPKFileName(this, false, mainVersion);
            
            if (!Helpers.doesFileExist(this, patch, patch_size, false))
            {
                return false;
            }
        }
        
        Log.d(TAG, "... Exists!");
        return true;
    }
    
    /**
     * Uses the stub DownloaderClientConnector has already stored when one exists; otherwise it
     * creates one. Views are found by resource name through Helpers.getRuntimeResourceIdentifier,
     * so the layout must define every id named here.
     */
    private void initializeDownloadUI()
    {
        if (null == mDownloaderClientStub)
        {
            mDownloaderClientStub = DownloaderClientMarshaller.CreateStub(this, PrimateDownloaderService.class);
        }
        setContentView(Helpers.getRuntimeResourceIdentifier("main", "layout"));
        mPB = findViewById(Helpers.getRuntimeResourceIdentifier("progressBar", "id"));
        mStatusText = findViewById(Helpers.getRuntimeResourceIdentifier("statusText", "id"));
        mProgressFraction = findViewById(Helpers.getRuntimeResourceIdentifier("progressAsFraction", "id"));
        mProgressPercent = findViewById(Helpers.getRuntimeResourceIdentifier("progressAsPercentage", "id"));
        mAverageSpeed = findViewById(Helpers.getRuntimeResourceIdentifier("progressAverageSpeed", "id"));
        mTimeRemaining = findViewById(Helpers.getRuntimeResourceIdentifier("progressTimeRemaining", "id"));
        mDashboard = findViewById(Helpers.getRuntimeResourceIdentifier("downloaderDashboard", "id"));
        mCellMessage = findViewById(Helpers.getRuntimeResourceIdentifier("approveCellular", "id"));
        mPauseButton = findViewById(Helpers.getRuntimeResourceIdentifier("pauseButton", "id"));
        mWiFiSettingsButton = findViewById(Helpers.getRuntimeResourceIdentifier("wifiSettingsButton", "id"));

        mPauseButton.setOnClickListener(new View.OnClickListener() 
        {
            @Override
            public void onClick(View view) 
            {
                // Sends the opposite of the current state to the service, then flips the stored
                // state and the label to match.
                if (mStatePaused)
                {
                    mRemoteService.requestContinueDownload();
                }
                else
                {
                    mRemoteService.requestPauseDownload();
                }
                
                setButtonPausedState(!mStatePaused);
            }
        });

        mWiFiSettingsButton.setOnClickListener(new View.OnClickListener() 
        {

            @Override
            public void onClick(View view) 
            {
                // Opens the system Wi-Fi settings screen so the user can connect.
                startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
            }
        });
        
        Button resumeOnCell = findViewById(Helpers.getRuntimeResourceIdentifier("resumeOverCellular", "id"));
        
        resumeOnCell.setOnClickListener(new View.OnClickListener() 
        {
            @Override
            public void onClick(View view) 
            {
                // Sets the cellular-download flag before continuing, so the resumed download may
                // use mobile data.
                mRemoteService.setDownloadFlags(IDownloaderService.FLAGS_DOWNLOAD_OVER_CELLULAR);
                mRemoteService.requestContinueDownload();
                mCellMessage.setVisibility(View.GONE);
            }
        });
    }
    
    /**
     * Disconnects and clears the stub first, so onResume and onStop skip it and the downloader
     * callbacks are no longer tied to this finishing activity.
     */
    private void launchUnityActivity()
    {
        Log.d(TAG, "Launching Unity Activity");
        
        if (null != mDownloaderClientStub) 
        {
            mDownloaderClientStub.disconnect(this);
            mDownloaderClientStub = null;
        }
        
        finish();
        
        try 
        {
            Intent intent;
            Bundle bundle;
            // Looked up by name at runtime; if the class is missing, the stack trace is printed
            // and nothing is launched, although this activity has already finished.
            Class<?> launchClass = Class.forName("com.privator.primate.PrimateLauncherActivity");
            intent = new Intent(getApplicationContext(), launchClass);
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);

            // Forwards all of this activity's launch extras, then adds the expansion file path
            // under XAPK_PATH_KEY.
            bundle = this.getIntent().getExtras();
            if (bundle != null)
            {
                intent.putExtras(bundle);
            }

            intent.putExtra(XAPK_PATH_KEY, this.getExpansionFilePath());
            startActivity(intent);
        } 
        catch (ClassNotFoundException e) 
        {
            e.printStackTrace();
        }
    }
    
    private void setButtonPausedState(boolean paused)
    {
        mStatePaused = paused;
        // The label names the action available: a paused download shows the resume text, a running
        // one shows the pause text.
        int stringResourceID = paused ? Helpers.getRuntimeResourceIdentifier("text_button_resume", "string") : Helpers.getRuntimeResourceIdentifier("text_button_pause", "string");
        mPauseButton.setText(stringResourceID);        
    }
    
    private void setState(int newState)
    {
        // Skips the text update when the reported state repeats.
        if (mState != newState)
        {
            mState = newState;
            mStatusText.setText(Helpers.getDownloaderStringResourceIDFromState(newState));
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Starts before anything else, but on its own thread, so the rest of onCreate runs in
        // parallel with it.
        verifyPackageSignature(this);
        
        // These statics must be set before getExpansionFilesDelivered, which reads
        // Helpers.mResources; PrimateDownloaderService also reads them.
        Helpers.mResources = getResources();
        Helpers.mRuntimePackage = getApplicationContext().getPackageName();
        
        Log.d(TAG, "Runtime pkg = " + Helpers.mRuntimePackage);
        
        if (!getExpansionFilesDelivered())
        {
            // startDownloadIfRequired calls runOnUiThread from the UI thread, which runs
            // DownloaderClientConnector immediately. The stub is therefore already set when
            // initializeDownloadUI checks for null, and no second stub is created.
            if (startDownloadIfRequired())
            {
                initializeDownloadUI();
            }
            else
            {
                Log.e(TAG, "Expansion files not delivered, but download not required?");
            }
        }
        else
        {
            launchUnityActivity();
        }
    }
    
    /**
     * Reconnects the client stub to the download service, if there is one.
     */
    @Override
    protected void onResume()
    {
        // The stub is null when no download was started or after launchUnityActivity has cleared
        // it, so nothing reconnects in those cases.
        if (null != mDownloaderClientStub) 
        {
            Log.d(TAG, "Reconnecting to DownloaderClient");
            mDownloaderClientStub.connect(this);
        }
        
        super.onResume();
    }
    
    @Override
    protected void onStop()
    {
        if (null != mDownloaderClientStub)
        {
            Log.d(TAG, "Disconnecting from DownloaderClient");
            // The stub is kept, so onResume can reconnect it when the activity returns.
            mDownloaderClientStub.disconnect(this);
        }
        
        super.onStop();
    }

    @Override
    public void onServiceConnected(Messenger m) 
    {
        Log.d(TAG, "Service connected");
        // mRemoteService is first assigned here; the pause and cellular buttons use it. Passing
        // the stub's messenger tells the service where to send progress and state callbacks.
        mRemoteService = DownloaderServiceMarshaller.CreateProxy(m);
        mRemoteService.onClientUpdated(mDownloaderClientStub.getMessenger());
    }
    
    @Override
    public void onDownloadProgress(DownloadProgressInfo progress)
    {
        // Formats the current speed and the remaining time into the kilobytes_per_second and
        // time_remaining string resources.
        mAverageSpeed.setText(getString(Helpers.getRuntimeResourceIdentifier("kilobytes_per_second", "string"), Helpers.getSpeedString(progress.mCurrentSpeed)));
        mTimeRemaining.setText(getString(Helpers.getRuntimeResourceIdentifier("time_remaining", "string"), Helpers.getTimeRemaining(progress.mTimeRemaining)));
        
        // set the progress bar
        mPB.setMax((int) (progress.mOverallTotal >> 8));
        // Both values are shifted right by 8 (divided by 256) so that long byte counts fit
        // ProgressBar's int range; e.g. 1,000,000 of 4,000,000,000 bytes become 3,906 of
        // 15,625,000.
        mPB.setProgress((int) (progress.mOverallProgress >> 8));
        // Integer division truncates: 3,000,000,000 of 4,000,000,000 gives 75%, but 1,000,000 of
        // 4,000,000,000 gives 0%.
        mProgressPercent.setText(Long.toString(progress.mOverallProgress * 100 / progress.mOverallTotal) + "%");
        mProgressFraction.setText(Helpers.getDownloadProgressString(progress.mOverallProgress, progress.mOverallTotal));
    }
    
    @Override
    public void onDownloadStateChanged(int newState)
    {
        Log.d(TAG, "Download state changed, new state = " + newState);
        // Updates the status text before the state is mapped to view settings below.
        setState(newState);
        
        boolean showDashboard = true;
        boolean showCellMessage = false;
        boolean paused;
        boolean indeterminate;
        
        // Download states as reported by the downloader service
        switch (newState)
        {
            // States 1 to 3 show a running download with an indeterminate bar; state 4 shows a
            // running download with a determinate bar.
            case 1:
                paused = false;
                indeterminate = true;
                break;
                
            case 2:
            case 3:
                paused = false;
                indeterminate = true;
                break;
                
            case 4:
                paused = false;
                indeterminate = false;
                break;
                
            // These states pause the download and hide the dashboard without offering cellular
            // resume.
            case 13:
            case 14:
            case 16:
            case 17:
                paused = true;
                showDashboard = false;
                indeterminate = false;
                break;
                
            // These states hide the dashboard and show the resume-over-cellular panel instead.
            case 8:
            case 9:
                showDashboard = false;
                paused = true;
                indeterminate = false;
                showCellMessage = true;
                break;
                
            case 7:
                paused = true;
                indeterminate = false;
                break;
                
            case 10:
            case 12:
                paused = true;
                indeterminate = false;
                break;
                
            // Hands off to the launcher and returns before any view is touched, since
            // launchUnityActivity has already finished the activity.
            case 5:
                launchUnityActivity();
                return;

            default:
                // Unlisted states show the dashboard with a paused button and an indeterminate
                // bar.
                paused = true;
                indeterminate = true;
                showDashboard = true;
        }       
        
        int newDashboardVisibility = showDashboard ? View.VISIBLE : View.GONE;
        
        // Visibility is changed only when it differs from the current value, which skips redundant
        // view updates on repeated states.
        if (mDashboard.getVisibility() != newDashboardVisibility)
        {
            mDashboard.setVisibility(newDashboardVisibility);
        }
        
        int cellMessageVisibility = showCellMessage ? View.VISIBLE : View.GONE;
        
        if (mCellMessage.getVisibility() != cellMessageVisibility)
        {
            mCellMessage.setVisibility(cellMessageVisibility);
        }
        
        mPB.setIndeterminate(indeterminate);
        setButtonPausedState(paused);       
    }
	
    /**
	* Starts the download service if the expansion files still have to be downloaded.
	* Returns true if a download was started or the check failed.
	*/
    protected boolean startDownloadIfRequired()
    {
        // Returns true when the service reports a download is needed or when setup throws, so
        // onCreate builds the download UI in both cases; it returns false when no download is
        // needed.
        Log.d(TAG, "Starting google blob download if required");
        
        try
        {
            Intent launchIntent = this.getIntent();
            // The notification's intent reopens this same activity, copying the launch action and
            // categories so it matches the intent that started it.
            Intent intentToLaunchThisActivityFromNotification = new Intent(this, this.getClass());
            
            // NEW_TASK is required to start an activity from a notification, and CLEAR_TOP reuses
            // an existing instance instead of stacking another.
            intentToLaunchThisActivityFromNotification.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intentToLaunchThisActivityFromNotification.setAction(launchIntent.getAction());
            if (launchIntent.getCategories() != null) 
            {
                for (String category : launchIntent.getCategories())
                {
                    intentToLaunchThisActivityFromNotification.addCategory(category);
                }
            }
    
            // FLAG_UPDATE_CURRENT replaces the extras of an existing matching PendingIntent rather
            // than keeping the old ones.
            PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intentToLaunchThisActivityFromNotification, PendingIntent.FLAG_UPDATE_CURRENT);
            
            // A result of 0 means no download is needed; any other value means the service was
            // started.
            if (0 != DownloaderClientMarshaller.startDownloadServiceIfRequired(this, pendingIntent, PrimateDownloaderService.class))
            {
                Log.d(TAG + "Service", "Download starting, booting DownloaderClientConnector");
                this.runOnUiThread(new DownloaderClientConnector(this, this, PrimateDownloaderService.class));
                return true;
            }
            
            return false;
        }
        catch (Exception e)
        {
            Log.e(TAG, "Cannot find own package?!?");
            e.printStackTrace();
            // Returns true despite the failure, so the download UI is still shown.
            return true;
        }
    }

    /**
     * Connects our activity with a stub object and registers it with the
     * Service.
     */
    private class DownloaderClientConnector implements Runnable
    {
        /**
         * Shadows the activity's TAG so that this class's log lines carry their own tag.
         */
        private static final String TAG = "DownloaderClientConnector";

        Context mContext;

        IDownloaderClient mClient;

        Class<?> mServiceClass;
        
        public DownloaderClientConnector(Context base, IDownloaderClient client, Class<?> serviceClass)
        {
            mContext = base;
            mClient = client;
            mServiceClass = serviceClass;
        }
        
        @Override
        public void run()
        {
            Log.d(TAG, "Binding client to service");
            // The cast below requires the client to be a PrimateDownloaderActivity; any other
            // IDownloaderClient would throw ClassCastException.
            IStub iStub = DownloaderClientMarshaller.CreateStub(mClient, mServiceClass);
            ((PrimateDownloaderActivity)mClient).setDownloaderClientStub(iStub);
            // Connecting binds to the service, which later calls back onServiceConnected on the
            // client.
            iStub.connect(mContext);
        }
    }
}
