/*
 * Runs a camera AR screen for one riddle answer, driven by a scripted game engine (Core) and the
 * Vuforia session. launch checks the device, stores the answer in the shared Settings and starts
 * this activity; onCreate builds the Core from the answer's JSON, loads textures, shows a loading
 * overlay and starts AR initialization. The session calls back the tracker methods and
 * onInitARDone, which creates the GL view and renderer and starts a repeating UI timer. That timer
 * moves overlay image views to on-screen projections of points from the renderer, holding the
 * renderer's lock while it reads them, and polls core.getOver() to restyle the close button.
 * onPause reports a decided outcome to the answer's controller when validation is enabled.
 */
package com.qualcomm.vuforia.samples.VideoPlayback.app.VideoPlayback;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ConfigurationInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.Toast;

import com.oblavan.argame.engine.ActionInstanceDef;
import com.oblavan.argame.engine.Core;
import com.oblavan.base.AppManager;
import com.oblavan.base.Settings;
import com.oblavan.base.data.RiddleAnswer;
import com.oblavan.base.gamelogic.RiddleAnswerController;
import com.qualcomm.vuforia.CameraCalibration;
import com.qualcomm.vuforia.CameraDevice;
import com.qualcomm.vuforia.DataSet;
import com.qualcomm.vuforia.Matrix34F;
import com.qualcomm.vuforia.ObjectTracker;
import com.qualcomm.vuforia.Renderer;
import com.qualcomm.vuforia.State;
import com.qualcomm.vuforia.Tool;
import com.qualcomm.vuforia.Tracker;
import com.qualcomm.vuforia.TrackerManager;
import com.qualcomm.vuforia.Vec2F;
import com.qualcomm.vuforia.Vec3F;
import com.qualcomm.vuforia.VideoBackgroundConfig;
import com.qualcomm.vuforia.VideoMode;
import com.qualcomm.vuforia.Vuforia;
import com.qualcomm.vuforia.samples.SampleApplication.SampleApplicationControl;
import com.qualcomm.vuforia.samples.SampleApplication.SampleApplicationException;
import com.qualcomm.vuforia.samples.SampleApplication.SampleApplicationSession;
import com.qualcomm.vuforia.samples.SampleApplication.utils.LoadingDialogHandler;
import com.qualcomm.vuforia.samples.SampleApplication.utils.SampleApplicationGLView;
import com.qualcomm.vuforia.samples.SampleApplication.utils.Texture;

import common.utils.Files;
import common.utils.M;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Vector;

// The AR activity for the VideoPlayback sample.
public class VideoPlayback extends Activity implements SampleApplicationControl {
    private static final String LOGTAG = "VideoPlayback";
    /**
     * Drives Vuforia init, start, pause and stop, and calls back this activity through its
     * SampleApplicationControl methods.
     */
    SampleApplicationSession vuforiaAppSession;
    Activity mActivity;
    private VideoPlaybackRenderer mRenderer;


    // The textures we will use for rendering:
    private Vector<Texture> mTextures;

    private GestureDetector mGestureDetector = null;
    private GestureDetector.SimpleOnGestureListener mSimpleListener = null;
    private boolean mReturningFromFullScreen = false;

    /**
     * Created and activated in doLoadTrackersData, then deactivated, destroyed and set back to
     * null in doUnloadTrackersData.
     */
    DataSet dataSetStonesAndChips = null;

    private View mFlashOptionView;
    private boolean mFlash = false;
    private boolean mContAutofocus = false;
    private boolean mExtendedTracking = false;
    
    private boolean mPlayFullscreenVideo = false;

    private SampleApplicationGLView mGlView;

    private RelativeLayout mUILayout;

    /**
     * Built with this activity; its container view is assigned in startLoadingAnimation before any
     * show or hide message is sent.
     */
    private LoadingDialogHandler loadingDialogHandler = new LoadingDialogHandler(
        this);

    boolean mIsDroidDevice = false;

    /**
     * Set at the end of a successful onInitARDone; until then onResume does not reapply continuous
     * autofocus.
     */
    boolean mIsInitialized = false;

    /**
     * Maps each target name in the data set XML to its order of appearance; doLoadTrackersData
     * replaces the whole map.
     */
    protected HashMap<String, Integer> targetIndexesByName = new HashMap<String, Integer>();

    /**
     * Number of target slots whose renderer dimensions are zeroed in initApplicationAR.
     */
    public final static int NUM_TARGETS_MAX = 20;

    
    
    protected boolean acquired = false;

    /**
     * Game engine built from the answer's JSON; texture names, action instances and the win/lose
     * outcome come from it.
     */
    public Core core = null;

    /**
     * True only when the device reports OpenGL ES 2.0 or later (reqGlEsVersion packs the major
     * version in the high 16 bits), either ABI is armeabi-v7a, and a camera is available.
     * Settings.engineActivity must already be set.
     */
    static public boolean canLaunch() {
        boolean res = false;
        ActivityManager am = (ActivityManager) (Settings.getInstance().engineActivity.getSystemService(Context.ACTIVITY_SERVICE));
        ConfigurationInfo cInfo = am.getDeviceConfigurationInfo();
        Boolean supportES2 = (cInfo.reqGlEsVersion >= 0x20000);

        if (supportES2 && (Build.CPU_ABI.equalsIgnoreCase("armeabi-v7a") || Build.CPU_ABI2.equalsIgnoreCase("armeabi-v7a"))
                && AppManager.getInstance().isCameraAvailable()
        ) {
            res = true;
        }
        return res;
    }

    /**
     * The answer is not put in the Intent; it goes through Settings.currentAnswer, which onCreate
     * reads back. Only the validate flag travels in the extras. When the device fails canLaunch, a
     * dismiss-only warning dialog is shown instead.
     */
    static public void launch(RiddleAnswer answer, Boolean validate) {
        if (!canLaunch()) {
            AlertDialog.Builder alert = new AlertDialog.Builder(Settings.getInstance().engineActivity);
            alert.setTitle("");
            alert.setMessage(Settings.getString("jdp_WarningRAHardware"));
            alert.setPositiveButton(Settings.getString("jdp_OK"), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    dialog.cancel();
                }
            });
            alert.show();
        } else {
            Intent i = new Intent();
            i.setClass(Settings.getInstance().engineActivity, VideoPlayback.class);

            Bundle b = new Bundle();
            b.putBoolean("validate", validate);
            i.putExtras(b);


            // Must be stored before startActivity, because onCreate reads it to build the engine.
            Settings.getInstance().currentAnswer = answer;
            Settings.getInstance().engineActivity.startActivity(i);
        }
    }

    //Preparing data from answer
    protected void initFromAnswer(RiddleAnswer answer) {
        // Answer type 13 gets a generated script with one zone, named zoneId, spanning 0 to 1.0 on
        // both axes of target 0.
        String zoneId = "zonefull";
        String json = "";
        boolean init = true;
        if (answer.type == 13) {
            String imageAsset = answer.controller.getDescriptionFromIndex(0);
            answer.controller.getDescriptionFromIndex(1);
            answer.controller.getDescriptionFromIndex(2);

            // The script shows the first description's image with FIT scaling as soon as it starts
            // (AUTO trigger); when that action ends it fires eventWIN, which runs the WIN action.
            json = "{ \"zones\":[" +
                    "{\"id\":\"" + zoneId + "\", \"target_index\":0 , \"rect\":{ \"tlx\":0,\"tly\":0 , \"brx\":1.0,\"bry\":1.0}}" +
                    "] , \"actions\":[ " +
                    " {\"id\":\"showimage\",\"zone_id\":\"" + zoneId + "\",\"type\":\"IMAGE\",\"scale_type\":\"FIT\",\"asset\":\"" + imageAsset + "\"}," +
                    "{\"id\":\"actionWIN\",\"type\":\"WIN\"}" +
                    "],\"events\":[ " +
                    " {\"id\":\"autoshowimage\",\"trigger\":\"AUTO\",\"start_actions\":[ " +
                    "{\"action_id\":\"showimage\" , \"end_events\":[\"" + "eventWIN" + "\"]} " +
                    "]}," +
                    "{\"id\":\"eventWIN\",\"start_actions\":[\"actionWIN\"]}" +
                    "]" +
                    " }";


        } else {

            // Otherwise a non-empty saved controller state is resumed with init set to false; if
            // there is none, the first description is used as the starting script.
            if (answer.controller.state != null && answer.controller.state.length() > 0) {
                json = answer.controller.state;
                init = false;
            } else {
                json = answer.controller.getDescriptionFromIndex(0);
            }


        }
        // The Core must exist before loadTextures, which asks it for the list of extra textures.
        core = new Core(json, init);
        loadTextures();
    }

    /**
     * Index order matters to the renderer: seven bundled textures fill indices 0 to 6, the
     * engine's textures follow from 7, and empty textures pad the list up to 100. For example, if
     * the engine lists 3 textures they land at 7, 8 and 9, and 10 to 99 are empty. If it lists
     * more than 93, no padding is added and the list grows past 100.
     */
    protected void loadTextures() {
        mTextures = new Vector<Texture>();
        mTextures.add(Texture.loadTextureFromApk("jdp_play.png",
                getAssets()));
        mTextures.add(Texture.loadTextureFromApk("jdp_busy.png",
                getAssets()));
        mTextures.add(Texture.loadTextureFromApk("jdp_error.png",
                getAssets()));
        mTextures.add(Texture.loadTextureFromApk("jdp_paused.png",
                getAssets()));

        mTextures.add(Texture.loadTextureFromApk("JDPgreenclick.png",
                getAssets()));
        mTextures.add(Texture.loadTextureFromApk("JDPredclick.png",
                getAssets()));
        mTextures.add(Texture.loadTextureFromApk("JDPempty.png",
                getAssets()));
        // Starts at 7, the index the first engine texture receives.
        int indexToLoad = mTextures.size();

        for(String textureName: core.getTextures()){
            mTextures.add(Texture.loadTextureFromAbsolutePath(Settings.getInstance().getFilesDirectory(textureName).getPath(),textureName));
            indexToLoad++;
        }

        // Pad the texture list with empty textures up to 100 entries
        for(int i = indexToLoad ; i < 100 ; i++){
            mTextures.add(Texture.loadTextureFromApk("JDPempty.png",
                    getAssets()));
        }
    }


    // Called when the activity first starts or the user navigates back
    // to an activity.
    protected void onCreate(Bundle savedInstanceState) {
        // Order matters: the validate flag is read first, window features are set before any
        // content is added, and the engine and textures are built before AR init so
        // initApplicationAR can hand them to the renderer.
        Log.d(LOGTAG, "onCreate");
        super.onCreate(savedInstanceState);

        Bundle b = getIntent().getExtras();
        // The extras come from launch, which always puts the validate key.
        validate = b.getBoolean("validate");


        // Must run before startLoadingAnimation calls addContentView, or the title feature request
        // is rejected.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        vuforiaAppSession = new SampleApplicationSession(this);

        mActivity = this;


        initFromAnswer(Settings.getInstance().currentAnswer);

        startLoadingAnimation();

        // Completion, success or failure, arrives in onInitARDone, where the GL view and renderer
        // are created.
        vuforiaAppSession
                .initAR(this, ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        // The default listener's callbacks do not consume events; onTouchEvent only feeds this
        // detector.
        mSimpleListener = new GestureDetector.SimpleOnGestureListener();
        mGestureDetector = new GestureDetector(getApplicationContext(),
                mSimpleListener);

    }


    // Called when the activity will start interacting with the user.
    protected void onResume() {
        Log.d(LOGTAG, "onResume");
        super.onResume();

        // This is needed for some Droid devices to force portrait
        if (mIsDroidDevice) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        // Continuous autofocus is reapplied only after init has finished and the device accepted
        // that mode in onInitARDone.
        try {
            vuforiaAppSession.resumeAR();
            if (mIsInitialized && mContAutofocus)
                CameraDevice.getInstance().setFocusMode(
                        CameraDevice.FOCUS_MODE.FOCUS_MODE_CONTINUOUSAUTO);
        } catch (SampleApplicationException e) {
            Log.e(LOGTAG, e.getString());
        }

        if (mGlView != null) {
            mGlView.setVisibility(View.VISIBLE);
            mGlView.onResume();
        }

        // On the first resume the renderer is still null and initApplicationAR starts the timer
        // instead. Later resumes restart the timer that onPause removed.
        if (mRenderer != null) {
            timerHandler.postDelayed(timerRunnable, 100);
        }

        mReturningFromFullScreen = false;
    }

    // Handles the return from fullscreen mode
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 1 marks a return from fullscreen playback; portrait orientation is restored
        // whatever the result.
        if (requestCode == 1) {
            mActivity.setRequestedOrientation(
                    ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

            if (resultCode == RESULT_OK) {
                data.getStringExtra("movieName");

                // We need to know that we are returning from FS to
                // to skip resume operations
                mReturningFromFullScreen = true;
            }
        }
    }


    // Called when the device configuration changes.
    public void onConfigurationChanged(Configuration config) {
        Log.d(LOGTAG, "onConfigurationChanged");
        super.onConfigurationChanged(config);

        vuforiaAppSession.onConfigurationChanged();
    }


    // Called when the activity loses focus.
    protected void onPause() {
        Log.d(LOGTAG, "onPause");
        super.onPause();
        // The timer is stopped first so it no longer touches the renderer or overlay views while
        // the activity is paused.
        timerHandler.removeCallbacks(timerRunnable);

        if (mGlView != null) {
            mGlView.setVisibility(View.INVISIBLE);
            mGlView.onPause();
        }

        // Every player is paused before it is released below.
        pauseAll(null);


        // Each player is deinitialized and the map is emptied, so pauseAll and onDestroy then find
        // nothing to act on.
        if (mRenderer != null) {
            Iterator<String> itKeys = mRenderer.videoPlayerHelpers.keySet().iterator();
            while (itKeys.hasNext()) {
                String key = itKeys.next();
                VideoPlayerHelper value = mRenderer.videoPlayerHelpers.get(key);
                value.deinit();
            }
            mRenderer.videoPlayerHelpers.clear();
        }


        // A result is reported only when launch enabled validation, the engine has decided (over
        // not 0) and the answer's controller is still open. A positive over counts as right; a
        // negative over counts as wrong and shows a popup.
        if (validate) {
            if (over != 0) {
                if (Settings.getInstance().currentAnswer != null && Settings.getInstance().currentAnswer.controller.isOpened()) {
                    if (over > 0) {
                        Settings.getInstance().currentAnswer.controller.rightAnswer(Settings.getInstance().engineActivity, true, false, 1, true);
                    } else {
                        Settings.getInstance().currentAnswer.controller.wrongAnswer(Settings.getInstance().engineActivity, RiddleAnswerController.WrongUserInterfaceType.POPUP_INFO, 2, null);
                    }
                }
            }
        }


        mReturningFromFullScreen = false;


        // On API 17 and later the option view is a Switch and below that a CheckBox, so the cast
        // has to follow the same version check.
        if (mFlashOptionView != null && mFlash) {
            if (android.os.Build.VERSION.SDK_INT >= 17) {
                ((Switch) mFlashOptionView).setChecked(false);
            } else {
                ((CheckBox) mFlashOptionView).setChecked(false);
            }
        }

        // The AR session is paused last, after the timer, players and UI have been stopped.
        try {
            vuforiaAppSession.pauseAR();
        } catch (SampleApplicationException e) {
            Log.e(LOGTAG, e.getString());
        }
    }


    // The final call you receive before your activity is destroyed.
    protected void onDestroy() {
        Log.d(LOGTAG, "onDestroy");
        super.onDestroy();


        // Releases any players still held, so that none outlive the activity.
        if (mRenderer != null) {
            Iterator<String> itKeys = mRenderer.videoPlayerHelpers.keySet().iterator();
            while (itKeys.hasNext()) {
                String key = itKeys.next();
                VideoPlayerHelper value = mRenderer.videoPlayerHelpers.get(key);
                value.deinit();
            }
            mRenderer.videoPlayerHelpers.clear();
        }


        try {
            vuforiaAppSession.stopAR();
        } catch (SampleApplicationException e) {
            Log.e(LOGTAG, e.getString());
        }

        // Unload texture:
        mTextures.clear();
        // loadTextures must run again before anything reads this list.
        mTextures = null;

        System.gc();
    }


    // Pauses any VideoPlayer Instances that may be running
    // The PauseAll calls are made to make sure that if a user
    // Lets the app go to the background and then returns
    // The pause status is updated in the individual Video contexts

    public void pauseAll(VideoPlayerHelper except) {
        // except is compared by reference; passing null pauses every player.
        if (mRenderer != null) {
            Iterator<String> itKeys = mRenderer.videoPlayerHelpers.keySet().iterator();
            while (itKeys.hasNext()) {
                String key = itKeys.next();
                VideoPlayerHelper value = mRenderer.videoPlayerHelpers.get(key);
                if (value != except) {
                    value.pause();
                }
            }
        }
    }

    public void onBackPressed() {
        pauseAll(null);
        super.onBackPressed();
    }

    // Manages the loading of the loading icon of the app
    private void startLoadingAnimation() {
        // Inflates the Overlay Layout to be displayed above the Camera View
        LayoutInflater inflater = LayoutInflater.from(this);
        // The overlay is looked up by resource name through Settings. It stays black until
        // onInitARDone makes it transparent above the camera view.
        mUILayout = (RelativeLayout) inflater.inflate(
                Settings.getLayoutId("jdp_camera_overlay"), null, false);

        mUILayout.setVisibility(View.VISIBLE);
        mUILayout.setBackgroundColor(Color.BLACK);

        // Gets a reference to the loading dialog
        loadingDialogHandler.mLoadingDialogContainer = mUILayout
                .findViewById(Settings.getResourceId("jdp_loading_indicator"));

        loadingDialogHandler.sendEmptyMessage(LoadingDialogHandler.SHOW_LOADING_DIALOG);

        addContentView(mUILayout, new LayoutParams(LayoutParams.MATCH_PARENT
                , LayoutParams.MATCH_PARENT));

        // The size and margins go through M.d before use. Tapping the button calls finish, and the
        // onPause that follows reports any decided outcome.
        close = new Button(this);
        close.setText(Settings.getString("jdp_Close"));

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                M.d(122), M.d(42));

        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        params.addRule(RelativeLayout.CENTER_HORIZONTAL);
        params.setMargins(M.d(10), M.d(10), M.d(10), M.d(10));
        mUILayout.addView(close, params);

        close.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // over is still 0 here, so the button starts translucent with the red style.
        UpdateCloseButton();

    }

    /**
     * checkViews holds one ImageView per action instance id, created lazily; checkDrawable caches
     * drawables by texture name, so instances that share a texture share one Drawable.
     */
    protected HashMap<String, View> checkViews = new HashMap<String, View>();
    protected HashMap<String, Drawable> checkDrawable = new HashMap<String, Drawable>();

    /**
     * Creates the view on first request from the first texture of the instance, sized from its
     * action definition's width and height. It is added to the overlay and cached, so later calls
     * return the same view.
     */
    protected View getCheckView(String actionInstanceId) {
        View ret = checkViews.get(actionInstanceId);
        if (ret == null) {
            ActionInstanceDef actionInstance = core.getActionInstanceDef(actionInstanceId);

            String url = actionInstance.getTexturesToDisplay().get(0);

            Drawable d = checkDrawable.get(url);
            if (d == null) {
                d = Settings.getInstance().getDPIDrawable(Settings.getInstance().playedCircuit, url);
                checkDrawable.put(url, d);
            }

            ret = new ImageView(this);
            ((ImageView) ret).setImageDrawable(d);


            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                    M.d(actionInstance.getActionDef().getWidth()),
                    M.d(actionInstance.getActionDef().getHeight()));

            // Huge negative margins keep a new view off screen until updateCheckViews places it.
            params.leftMargin = -1000000;
            params.rightMargin = -1000000;

            mUILayout.addView(ret, params);

            checkViews.put(actionInstanceId, ret);
        }

        return ret;
    }

    /**
     * Every cached view is hidden first, so any id missing from map stays GONE. For each id that
     * the engine still knows, the 3D point is projected with the pose of that instance's zone
     * target and the view is centred on it. Ids the engine no longer knows have their views
     * removed from the layout and the cache. Example: a point projected to (300, 500) with an
     * 80x40 view gives leftMargin 260 and topMargin 480; before the first layout the width and
     * height are 0, so the corner sits on the point.
     */
    public void updateCheckViews(HashMap<String, Vec3F> map) {

        for (String actionInstanceId : checkViews.keySet()) {
            View view = checkViews.get(actionInstanceId);
            view.setVisibility(View.GONE);
        }

        for (String actionInstanceId : map.keySet()) {
            ActionInstanceDef actionInstance = core.getActionInstanceDef(actionInstanceId);
            // For an unknown instance only an existing cached view is fetched, so no new view is
            // created for it.
            View view = actionInstance != null ? getCheckView(actionInstanceId) : checkViews.get(actionInstanceId);

            Vec3F targetPos = map.get(actionInstanceId);

            if (actionInstance != null) {

                Vec2F arPosition = getScreenPoint(targetPos, mRenderer.poseMatrix[actionInstance.getZoneDef().target_index]);
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) view.getLayoutParams();

                params.leftMargin = (int) (arPosition.getData()[0] - view.getWidth() * 0.5f);
                params.topMargin = (int) (arPosition.getData()[1] - view.getHeight() * 0.5f);

                view.setLayoutParams(params);
                view.setVisibility(View.VISIBLE);
            } else if (view != null) {
                ViewGroup parent = (ViewGroup) view.getParent();
                parent.removeView(view);
                checkViews.remove(actionInstanceId);
            }
        }
    }

    Button close;

    /**
     * Default true; onCreate overwrites it from the launch extras.
     */
    boolean validate = true;
    /**
     * There are three styles. When over is 0 the button has the bad background at half alpha; when
     * positive, the good background at full alpha; when negative, the bad background at full
     * alpha. The text is reset to the default Close label first, so an optional red or green label
     * that does not exist falls back to it.
     */
    protected void UpdateCloseButton() {

        close.setText(Settings.getString("jdp_Close"));
        if (over == 0) {
            close.setBackground(getResources().getDrawable(Settings.getDrawableId("jdp_button_ra_bad")));
            close.setAlpha(0.5f);
            if (Settings.isStringResourceExists("jdp_AdvancedARQuitButtonRed")) {
                close.setText(Settings.getString("jdp_AdvancedARQuitButtonRed"));
            }
        } else {
            close.setAlpha(1);
            if (over > 0) {
                close.setBackground(getResources().getDrawable(Settings.getDrawableId("jdp_button_ra_good")));
                if (Settings.isStringResourceExists("jdp_AdvancedARQuitButtonGreen")) {
                    close.setText(Settings.getString("jdp_AdvancedARQuitButtonGreen"));
                }
            } else {
                close.setBackground(getResources().getDrawable(Settings.getDrawableId("jdp_button_ra_bad")));
                if (Settings.isStringResourceExists("jdp_AdvancedARQuitButtonRed")) {
                    close.setText(Settings.getString("jdp_AdvancedARQuitButtonRed"));
                }
            }
        }

    }

    /**
     * 0 means undecided, positive means won and negative means lost. The timer copies it from
     * core.getOver() and stops polling once it is non-zero.
     */
    int over = 0;


    /**
     * Built during activity construction on the main thread, so timerRunnable runs on the UI
     * thread and can change views.
     */
    Handler timerHandler = new Handler();

    /**
     * Runs first 100 ms after being posted, then every 200 ms. It holds the renderer's
     * coreDataAccessLock while reading checkPositions, so the render thread does not change them
     * during the update.
     */
    Runnable timerRunnable = new Runnable() {
        @Override
        public void run() {

            mRenderer.coreDataAccessLock.lock();
            if (mRenderer != null) {
                updateCheckViews(mRenderer.checkPositions);
            }
            mRenderer.coreDataAccessLock.unlock();

            // The engine is asked for the outcome only while undecided, and the button is restyled
            // once, when the outcome first becomes non-zero.
            if(over == 0){
                over = core.getOver();
                if(over != 0){
                    UpdateCloseButton();
                }
            }
            // Reschedules itself; only the removeCallbacks in onPause breaks the cycle.
            timerHandler.postDelayed(this, 200);
        }
    };

    public void showPopup(String msg) {
        // Shows msg in a dialog whose only button dismisses it.
        AlertDialog.Builder alert = new AlertDialog.Builder(this);
        alert.setMessage(msg);

        alert.setPositiveButton(Settings.getString("jdp_OK"),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {
                        dialog.cancel();
                    }
                });
        alert.show();
    }

    /* AR utilities */
    public Vec2F getScreenPoint(Vec3F targetPos, Matrix34F pose) {
        // Projects the target-space point into camera image pixels, then maps those pixels to view
        // coordinates.
        Vec2F cameraPoint = getCameraPoint(targetPos, pose);
        Vec2F screenPoint = cameraPointToScreenPoint(cameraPoint);
        return screenPoint;
    }

    public Vec2F getCameraPoint(Vec3F targetPos, Matrix34F pose) {
        CameraDevice cameraDevice = CameraDevice.getInstance();
        CameraCalibration cameraCalibration = cameraDevice
                .getCameraCalibration();
        // Uses the current camera calibration, so the camera must be running.
        Vec2F cameraPoint = Tool.projectPoint(cameraCalibration, pose, targetPos);
        return cameraPoint;
    }

    public Vec2F cameraPointToScreenPoint(Vec2F cameraPoint) {
        // The offsets centre the video background on the screen and add its configured position;
        // the y position is subtracted. A background larger than the screen gives a negative
        // offset.
        int screenWidth = vuforiaAppSession.getScreenWidth();
        int screenHeight = vuforiaAppSession.getScreenHeight();

        VideoMode vm = CameraDevice.getInstance().getVideoMode(-1);

        VideoBackgroundConfig config = Renderer.getInstance().getVideoBackgroundConfig();

        int xOffset = (int) ((screenWidth - config.getSize().getData()[0]) / 2f + config.getPosition().getData()[0]);
        int yOffset = (int) ((screenHeight - config.getSize().getData()[1]) / 2f - config.getPosition().getData()[1]);

        Vec2F vf;
        // In portrait the landscape camera image is rotated a quarter turn: x becomes camera
        // height minus camera y and y becomes camera x, each then scaled by background size over
        // camera size. Example: a 640x480 camera with a 1080x1440 background on a 1080x1920 screen
        // at position 0 gives xOffset 0 and yOffset 240; the camera point (320, 120) becomes (360,
        // 320), then (810, 960).
        if (vuforiaAppSession.isPortrait()) {
            // The int casts truncate the rotated coordinates to whole camera pixels before
            // scaling.
            int rotatedX = (int) (vm.getHeight() - cameraPoint.getData()[1]);
            int rotatedY = (int) (cameraPoint.getData()[0]);
            float ax = (float) (config.getSize().getData()[0] * rotatedX) / vm.getHeight() + xOffset;
            float ay = (float) (config.getSize().getData()[1] * rotatedY) / vm.getWidth() + yOffset;
            vf = new Vec2F(ax, ay);
        } else {
            float ax = cameraPoint.getData()[0] * config.getSize().getData()[0] / vm.getWidth() + xOffset;
            float ay = cameraPoint.getData()[1] * config.getSize().getData()[1] / vm.getHeight() + yOffset;
            vf = new Vec2F(ax, ay);
        }

        return vf;
    }


    // Initializes AR application components.
    private void initApplicationAR() {
        // Create OpenGL ES view:
        int depthSize = 16;
        // A 16-bit depth buffer and no stencil buffer; translucency follows
        // Vuforia.requiresAlpha().
        int stencilSize = 0;
        boolean translucent = Vuforia.requiresAlpha();

        mGlView = new SampleApplicationGLView(this);
        mGlView.init(translucent, depthSize, stencilSize);

        mRenderer = new VideoPlaybackRenderer(this, vuforiaAppSession);
        // Textures are handed over before the renderer is attached to the GL view.
        mRenderer.setTextures(mTextures);
        mGlView.setRenderer(mRenderer);

        // Zeroes the dimension entry of every target slot up to NUM_TARGETS_MAX.
        for (int i = 0; i < NUM_TARGETS_MAX; i++)
            mRenderer.targetPositiveDimensions[i].setData(new float[]{0.0f, 0.0f});

        mGlView.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                // Taps reach the renderer in view coordinates. Returning false leaves the event
                // unconsumed, so it can still reach the view's own handling and, if nothing takes
                // it, this activity's onTouchEvent.
                mRenderer.manageTap(event.getX(), event.getY());
                return false;
            }
        });

        // This is the timer's first start, now that mRenderer exists.
        timerHandler.postDelayed(timerRunnable, 100);

    }


    // We do not handle the touch event here, we just forward it to the
    // gesture detector
    public boolean onTouchEvent(MotionEvent event) {
        // Returns whatever the detector reports for the event.
        return mGestureDetector.onTouchEvent(event);
    }


    @Override
    public boolean doInitTrackers() {
        // A false result tells the session that initialization failed; initTracker returns null
        // when the tracker cannot be created.
        boolean result = true;

        TrackerManager tManager = TrackerManager.getInstance();
        Tracker tracker;

        // Initialize the image tracker:
        tracker = tManager.initTracker(ObjectTracker.getClassType());
        if (tracker == null) {
            Log.d(LOGTAG, "Failed to initialize ImageTracker.");
            result = false;
        }

        return result;
    }


    public int getTargetIndex(String name) {
        // Unboxes the stored value, so name must be a key in the map; the empty name maps to -2.
        return targetIndexesByName.get(name);
    }

    @Override
    public boolean doLoadTrackersData() {
        // The data set XML is the first entry of the current answer's correctAnswers, resolved in
        // the files directory. Target names are indexed from the XML text before the data set
        // itself is loaded.
        TrackerManager tManager = TrackerManager.getInstance();
        ObjectTracker imageTracker = (ObjectTracker) tManager
                .getTracker(ObjectTracker.getClassType());
        if (imageTracker == null) {
            Log.d(
                    LOGTAG,
                    "Failed to load tracking data set because the ImageTracker has not"
                            + " been initialized.");
            return false;
        }

        dataSetStonesAndChips = imageTracker.createDataSet();


        if (dataSetStonesAndChips == null) {
            Log.d(LOGTAG, "Failed to create a new tracking data.");
            return false;
        }

        String pathToXML = Settings.getInstance().getFilesDirectory(Settings.getInstance().
                currentAnswer.correctAnswers
                .get(0)
        ).getPath();

        targetIndexesByName = new HashMap<String, Integer>();

        try {
            String xml = Files.getStringFromFile(pathToXML);

            // Entry added for the empty name before the scan.
            targetIndexesByName.put("", -2);

            // Index the targets in the order their names appear in the XML
            int index = xml.indexOf("name=\"");
            int trgtIndex = 0;
            while (index >= 0) {
                // 6 skips the six characters of name=" to reach the first character of the value.
                int startName = index + 6;
                int endName = xml.indexOf("\"", startName);
                if (endName >= 0) {
                    String name = xml.substring(startName, endName);
                    targetIndexesByName.put(name, trgtIndex);
                    trgtIndex++;
                    index = xml.indexOf("name=\"", endName + 1);
                } else {
                    index = -1;
                }
            }

        } catch (Exception e) {

            e.printStackTrace();
        }

        // STORAGE_ABSOLUTE is used because pathToXML is a full file-system path.
        if (!dataSetStonesAndChips.load(pathToXML,
                DataSet.STORAGE_TYPE.STORAGE_ABSOLUTE)) {
            Log.d(LOGTAG, "Failed to load data set " + pathToXML);
            return false;
        }

        if (!imageTracker.activateDataSet(dataSetStonesAndChips)) {
            Log.d(LOGTAG, "Failed to activate data set " + pathToXML);
            return false;
        }

        Log.d(LOGTAG, "Successfully loaded and activated data set.");
        return true;
    }


    @Override
    public boolean doStartTrackers() {
        // Starts the object tracker and sets a Vuforia hint. The result is false only when no
        // tracker was created.
        boolean result = true;

        // Indicate if the trackers were started correctly
        Tracker imageTracker = TrackerManager.getInstance().getTracker(
                ObjectTracker.getClassType());
        if (imageTracker != null) {
            imageTracker.start();
            Vuforia.setHint(0, 2);
        } else {
            result = false;
        }

        return result;
    }


    @Override
    public boolean doStopTrackers() {
        boolean result = true;

        Tracker imageTracker = TrackerManager.getInstance().getTracker(
                ObjectTracker.getClassType());
        if (imageTracker != null)
            imageTracker.stop();
        else
            result = false;

        return result;
    }


    @Override
    public boolean doUnloadTrackersData() {
        // The data set is deactivated only when it is the active one. If that deactivation fails,
        // destroy is not attempted. The field is cleared in every case, so a later call does
        // nothing for it.
        boolean result = true;

        // Indicate if the trackers were unloaded correctly
        TrackerManager tManager = TrackerManager.getInstance();
        ObjectTracker imageTracker = (ObjectTracker) tManager
                .getTracker(ObjectTracker.getClassType());
        if (imageTracker == null) {
            Log.d(
                    LOGTAG,
                    "Failed to destroy the tracking data set because the ImageTracker has not"
                            + " been initialized.");
            result = false;
        } else {
            if (dataSetStonesAndChips != null) {
                if (imageTracker.getActiveDataSet() == dataSetStonesAndChips
                        && !imageTracker.deactivateDataSet(dataSetStonesAndChips)) {
                    Log.d(
                            LOGTAG,
                            "Failed to destroy the tracking data set StonesAndChips because the data set "
                                    + "could not be deactivated.");
                    result = false;
                } else if (!imageTracker.destroyDataSet(dataSetStonesAndChips)) {
                    Log.d(LOGTAG,
                            "Failed to destroy the tracking data set StonesAndChips.");
                    result = false;
                }

                dataSetStonesAndChips = null;
            }
        }

        return result;
    }


    @Override
    public boolean doDeinitTrackers() {
        // Always reports success; whether deinitTracker worked is not checked.
        boolean result = true;

        // Indicate if the trackers were deinitialized correctly
        TrackerManager tManager = TrackerManager.getInstance();


        tManager.deinitTracker(ObjectTracker.getClassType());

        return result;
    }


    @Override
    public void onInitARDone(SampleApplicationException e) {

        // On success the order matters. The GL view and renderer are built and marked active, and
        // the GL view is added. The overlay is then brought to the front so the close button and
        // check views draw above the camera image. Only after that are the loading indicator
        // hidden, AR started and continuous autofocus requested. On failure the error is logged
        // and the activity finishes.
        if (e == null) {
            initApplicationAR();

            mRenderer.mIsActive = true;

            addContentView(mGlView, new LayoutParams(LayoutParams.MATCH_PARENT,
                    LayoutParams.MATCH_PARENT));

            mUILayout.bringToFront();

            // hides the loading dialog
            loadingDialogHandler.sendEmptyMessage(LoadingDialogHandler.HIDE_LOADING_DIALOG);

            mUILayout.setBackgroundColor(Color.TRANSPARENT);

            try {
                vuforiaAppSession.startAR(CameraDevice.CAMERA.CAMERA_DEFAULT);
            } catch (SampleApplicationException ex) {
                Log.e(LOGTAG, ex.getString());
            }

            boolean result = CameraDevice.getInstance().setFocusMode(
                    CameraDevice.FOCUS_MODE.FOCUS_MODE_CONTINUOUSAUTO);

            if (result) {
                mContAutofocus = true;
            } else {
                Log.e(LOGTAG, "Unable to enable continuous autofocus");
            }

            mIsInitialized = true;

        } else {
            Log.e(LOGTAG, e.getString());
            finish();
        }
    }


    /**
     * Per-frame session callback; nothing is done here, since tracking results are handled by the
     * renderer.
     */
    @Override
    public void onQCARUpdate(State state) {
    }


    private void showToast(String text) {
        // Shows text briefly as a short toast.
        Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
    }

}
