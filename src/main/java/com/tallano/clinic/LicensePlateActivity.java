/*
 * Runs a live camera view that finds licence plates with an OpenCV cascade classifier. It saves
 * each plate region as a JPEG in a raw folder on external storage, and a background thread reads
 * those files back for text recognition. onCreate sets the shared storage root and creates the
 * data, raw and picture folders, copying ocr.xml and svm.xml once. Each time OpenCV finishes
 * loading, the loader callback picks a cascade by the default locale, starts the scan thread if
 * none exists, and enables the camera. The camera thread and the scan thread exchange data only
 * through files in the raw folder and the static result string, which every frame draws.
 */
package com.tallano.clinic;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.Toast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.opencv.android.BaseLoaderCallback;
import org.opencv.android.CameraBridgeViewBase;
import org.opencv.android.CameraBridgeViewBase.CvCameraViewFrame;
import org.opencv.android.CameraBridgeViewBase.CvCameraViewListener2;
import org.opencv.android.LoaderCallbackInterface;
import org.opencv.android.OpenCVLoader;
import org.opencv.core.Mat;
import org.opencv.core.MatOfRect;
import org.opencv.core.Point;
import org.opencv.core.Rect;
import org.opencv.core.Scalar;
import org.opencv.core.Size;
import org.opencv.imgcodecs.Imgcodecs;
import org.opencv.imgproc.Imgproc;
import org.opencv.objdetect.CascadeClassifier;

public class LicensePlateActivity extends Activity implements CvCameraViewListener2{
    private static final String    TAG                 = "LicensePlateActivity";
    /**
     * Components follow the frame's RGBA order, so this is opaque green; it colours both the
     * result text and the plate boxes.
     */
    private static final Scalar    PLATE_RECT_COLOR     = new Scalar(0, 255, 0, 255);
    /**
     * Index into mDetectorName; only this slot is filled.
     */
    public static final int        JAVA_DETECTOR         = 0;
    /**
     * These suffixes are appended to the external storage root held in path; raw holds crops
     * waiting to be scanned, picture keeps crops that produced plate text.
     */
    public static final String AUTO_DATA =	"/auto_data";
    public static final String AUTO_PICTURE =	"/auto_pic";
    public static final String PICTURE_RAW =	"/auto_raw";

    /**
     * Static and null until onCreate sets it; the scan thread idles while it is null, and the
     * frame handler builds crop paths from it.
     */
    private static String path = null;
    /**
     * Written by the scan thread and read by the camera thread on each frame, so it is the only
     * text path between them.
     */
    private static String result = "";
    /**
     * Milliseconds between scan passes, also used as the join timeout in onDestroy.
     */
    private static Integer interval = 3000;

    private Thread picThread = null;
    /**
     * Replaced by each camera frame; expandRect clamps boxes against its current size.
     */
    private Mat                    mRgba;
    private Mat                    mGray;
    private File                   mCascadeFile;
    private CascadeClassifier      mJavaDetector;
    private CameraBridgeViewBase   mOpenCvCameraView;

    private ImageButton prSettingsBtn;
    
    /**
     * Runs on each successful OpenCV load, which happens on every resume.
     */
    private BaseLoaderCallback  mLoaderCallback = new BaseLoaderCallback(this) {
        @Override
        public void onManagerConnected(int status) {
            switch (status) {
                case LoaderCallbackInterface.SUCCESS:
                {
                    Log.i(TAG, "OpenCV loaded successfully");
                    try {
                        // The native library is loaded before the classifier and the scan thread,
                        // which calls into native code, are set up.
                        System.loadLibrary("imageproc");
                        // Only an exact match with Locale.US picks the us cascade; any other
                        // default, for example English with a UK country, uses eu.
                        if(Locale.US.equals(Locale.getDefault())){
                        	InputStream is = getResources().openRawResource(R.raw.us);
                        	// CascadeClassifier needs a file path, so the raw resource is copied
                        	// into a private app folder first.
                        	File cascadeDir = getDir("cascade", Context.MODE_PRIVATE);
                        	mCascadeFile = new File(cascadeDir, "us.xml");
                        	FileOutputStream os = new FileOutputStream(mCascadeFile);

                        	byte[] buffer = new byte[4096];
                        	int bytesRead;
                        	while ((bytesRead = is.read(buffer)) != -1) {
                        		os.write(buffer, 0, bytesRead);
                        	}
                        	is.close();
                        	os.close();

                        	mJavaDetector = new CascadeClassifier(mCascadeFile.getAbsolutePath());
                        	// empty() reports a failed load; a null detector makes frames skip
                        	// detection while still showing the result text.
                        	if (mJavaDetector.empty()) {
                        		Log.e(TAG, "Failed to load cascade classifier");
                        		mJavaDetector = null;
                        	} else
                        		Log.i(TAG, "Loaded cascade classifier from " + mCascadeFile.getAbsolutePath());
                        	cascadeDir.delete();
                        }else{
                        	InputStream is = getResources().openRawResource(R.raw.eu);
                        	File cascadeDir = getDir("cascade", Context.MODE_PRIVATE);
                        	mCascadeFile = new File(cascadeDir, "eu.xml");
                        	FileOutputStream os = new FileOutputStream(mCascadeFile);

                        	byte[] buffer = new byte[4096];
                        	int bytesRead;
                        	while ((bytesRead = is.read(buffer)) != -1) {
                        		os.write(buffer, 0, bytesRead);
                        	}
                        	is.close();
                        	os.close();

                        	mJavaDetector = new CascadeClassifier(mCascadeFile.getAbsolutePath());
                        	if (mJavaDetector.empty()) {
                        		Log.e(TAG, "Failed to load cascade classifier");
                        		mJavaDetector = null;
                        	} else
                        		Log.i(TAG, "Loaded cascade classifier from " + mCascadeFile.getAbsolutePath());
                        	cascadeDir.delete();
                        }
                        // Repeated resumes rerun this callback, so the null check keeps a single
                        // scan thread.
                        if (picThread == null) {
                        picThread = new Thread(doPicture);
						picThread.start();
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                        Log.e(TAG, "Failed to load cascade. Exception thrown: " + e);
                    }
                    // The camera is enabled whether or not the cascade copy succeeded.
                    mOpenCvCameraView.enableView();
                } break;
                default:
                {
                    // Other statuses go to the base class's default handling.
                    super.onManagerConnected(status);
                } break;
            }
        }
    };

	/**
	 * Loop until interrupted: decodes each raw crop, passes its ARGB pixels to the native recogniser, copies
	 * hits into the picture folder, then deletes the raw file. Any exception skips only that one
	 * file, which then stays in place and is tried again on the next pass.
	 */
	private Runnable doPicture = new Runnable() {
		
		@Override
		public void run() {
			while (true) {
				// Stays idle until onCreate has set path.
				if(path != null) {
					File rawDir = new File(path + PICTURE_RAW);
					if (rawDir.exists()) {
						// list() gives null if the folder cannot be read; the null check skips the
						// pass.
						String[] files = rawDir.list();
						if (files != null && files.length > 0) {
							for (int i = 0; i < files.length; i++) {
								String fileName = files[i];
								try {
									File file = new File(path + PICTURE_RAW, fileName);
									FileInputStream is = new FileInputStream(file);
									Bitmap bmp = BitmapFactory.decodeStream(is);
									is.close();
									int w = bmp.getWidth(), h = bmp.getHeight();
									// With stride w the rows are packed without gaps, so a 200 by
									// 50 crop fills 10,000 ints.
									int[] pixels = new int[w * h];
									bmp.getPixels(pixels, 0, w, 0, 0, w, h);
									String plateText = CarPlateDetection.ImageProc(
											pixels, w, h, path);
									// A non-empty string counts as a hit and becomes the text
									// drawn on later frames; a miss clears it.
									if (plateText != null && plateText.length() != 0) {
										// The file is reopened and copied byte for byte, so the
										// saved picture is the exact JPEG, not a re-encoded
										// bitmap.
										FileInputStream inputStream = new FileInputStream(file);
										result = plateText;
										FileOutputStream fs = new FileOutputStream(path + AUTO_PICTURE + '/' + fileName);
										int byteread = 0;
										byte[] buffer = new byte[4096];
										int bytesum = 0;
										while ((byteread = inputStream.read(buffer)) != -1) {
											bytesum += byteread;
											fs.write(buffer, 0, byteread);
										}
										inputStream.close();
										fs.close();
									} else {
										result = "";
									}
									// Reached for both hits and misses, so each decoded file is
									// scanned once.
									file.delete();
								} catch (Exception e) {
								}
							}
						}
					}
				}
				try {
					// The pause comes once per pass, after every listed file is handled.
					Thread.sleep(interval);
				} catch (Exception e) {
					// An interrupt during the pause ends the thread.
					return;
				}
			}
		}
	};
	
    /**
     * Smallest box the detector looks for, as a fraction of the frame; a 640 by 480 frame gives
     * 6.4 by 4.8.
     */
    private float                  mRelativeSize      = 0.01f;
    private String[]               mDetectorName      = new String[2];

    public LicensePlateActivity() {
        mDetectorName[JAVA_DETECTOR] = "Java";
    }

    /**
     * Grows a detection box to give the recogniser some margin. The origin moves up and left by a
     * third of the size, clamped at zero. Width and height grow by 4/5 with integer division. For
     * example, x=30, w=90 gives x=0, w=162. The right and bottom edges are clamped to the frame.
     */
    private Rect expandRect(Rect source){
    	Rect expanded = null;
    	if(source != null){
    		expanded = new Rect();
    		expanded.x = source.x - source.width / 3;
    		if(expanded.x < 0){
    			expanded.x = 0;
    		}
    		expanded.y = source.y - source.height / 3;
    		if(expanded.y <0){
    			expanded.y = 0;
    		}
    		expanded.width = source.width + source.width *4/5;
    		expanded.height = source.height + source.height * 4/5;
    		// Clamping keeps the crop inside the frame, because a Mat region outside it throws.
    		// For example, with 640 columns, x=600, w=90 becomes x=570, w=162, and 732 exceeds
    		// 640, so w=70.
    		if(expanded.x + expanded.width > mRgba.cols()){
    			expanded.width = mRgba.cols() - expanded.x;
    		}
    		if(expanded.y + expanded.height > mRgba.rows()){
    			expanded.height = mRgba.rows() - expanded.y;
    		}
    	}
    	return expanded;
    }
    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        Log.i(TAG, "called onCreate");
        super.onCreate(savedInstanceState);
        // Keeps the display awake while the camera view runs.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.licenseplatedetection);

        mOpenCvCameraView = (CameraBridgeViewBase) findViewById(R.id.fd_activity_surface_view);
        mOpenCvCameraView.setCvCameraViewListener(this);
        
        prSettingsBtn = (ImageButton) findViewById(R.id.btn_setting);
        // The field is static, so text from an earlier instance is cleared before frames draw it.
        result = "";

        // The settings button only shows a not-supported toast.
        prSettingsBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Toast.makeText(
						LicensePlateActivity.this,
						String.format(getString(R.string.sorry_not_supported), getString(R.string.auto_cloud_suite)),
						Toast.LENGTH_LONG).show();
			}
		});
        
		// Set before createPath and before OpenCV loads, so the scan thread and frames find it.
		path = Environment.getExternalStorageDirectory().getAbsolutePath();
		createPath(path);
	}
    
	private void createPath(String path) {
		if (path != null) {
			int length = path.length();
			try {
				if (length > 0) {
					// The model files live under the data folder.
					String ocr = AUTO_DATA + "/ocr.xml";
					String svm = AUTO_DATA + "/svm.xml";
					
					File autodata = new File(path + AUTO_DATA);
					// mkdirs also creates any missing parent folders.
					if (!autodata.exists()) {
						autodata.mkdirs();
					}

					File autoRaw = new File(path + PICTURE_RAW);
					if (!autoRaw.exists()) {
						autoRaw.mkdirs();
					}
					
					File autopic = new File(path + AUTO_PICTURE);
					if (!autopic.exists()) {
						autopic.mkdirs();
					}
					
					File ocrFile = new File(path+ocr);
					// Copied only when absent, so an existing file is kept across launches.
					if(!ocrFile.exists()){
						InputStream isOCR = getResources().openRawResource(R.raw.ocr);

						OutputStream osOCR =  new FileOutputStream(path + ocr);
						byte[] buffer = new byte[4096];
						int bytesRead;
						while ((bytesRead = isOCR.read(buffer)) != -1) {
							osOCR.write(buffer, 0, bytesRead);
						}
						isOCR.close();
						osOCR.close();
					}
						
					File svmFile = new File(path+svm);
					if(!svmFile.exists()){ 
						InputStream isSVM = getResources().openRawResource(R.raw.svm);

						OutputStream osSVM =  new FileOutputStream(path + svm);
						byte[] buffer = new byte[4096];
						int bytesRead;
						while ((bytesRead = isSVM.read(buffer)) != -1) {
							osSVM.write(buffer, 0, bytesRead);
						}
						isSVM.close();
						osSVM.close();
					}
					
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return;
	}
    @Override
    public void onPause()
    {
        super.onPause();
        // Disabling the view stops frame delivery until the next load enables it.
        if (mOpenCvCameraView != null)
            mOpenCvCameraView.disableView();
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // Loading restarts on every resume, so the success callback runs each time; it starts the
        // scan thread only once.
        OpenCVLoader.initAsync(OpenCVLoader.OPENCV_VERSION_2_4_3, this, mLoaderCallback);
    }
    
    public void onDestroy() {
        super.onDestroy();
        mOpenCvCameraView.disableView();
		if (picThread != null) {
			try {
				// The interrupt ends the loop's pause, and with it the loop.
				picThread.interrupt();
				// Waits at most interval milliseconds for the thread to finish.
				picThread.join(interval);
				picThread = null;
			} catch (Exception e) {
			}
		}
    }

    public void onCameraViewStarted(int width, int height) {
        // Placeholders; onCameraFrame replaces both with the frame's own Mats.
        mGray = new Mat();
        mRgba = new Mat();
    }

    public void onCameraViewStopped() {
        mGray.release();
        mRgba.release();
    }
    
    protected void onActivityResult(int requestCode,int resultCode,Intent intent){
		super.onActivityResult(requestCode, resultCode, intent);
		switch (requestCode) {
		case Setting.req_setting:
			// Closes this activity when the Setting request returns RESULT_OK.
			if(resultCode == RESULT_OK){
				finish();
			}
		}
	}
    
    /**
     * Names have millisecond precision and end with the plate's index in its frame, so several
     * plates in one frame, or within the same second, each get their own file.
     */
    private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss-SSS");
    public Mat onCameraFrame(CvCameraViewFrame inputFrame) {
        mRgba = inputFrame.rgba();
        mGray = inputFrame.gray();
        
        try {
        	
        	// The text is drawn before crops are cut, so a plate under the text near (20, 30) is
        	// saved with the text on it.
        	Imgproc.putText(mRgba, result, new Point(20, 30), Imgproc.FONT_HERSHEY_SIMPLEX, 0.7, PLATE_RECT_COLOR, 2);
        	
        	double w = mGray.size().width;
        	double h = mGray.size().height;
        	MatOfRect plates = new MatOfRect();
        	if(mJavaDetector != null)
        		mJavaDetector.detectMultiScale(mGray, plates, 1.1, 3, 0,new Size(mRelativeSize * w , mRelativeSize * h), new Size(w, h));
        	// With no detector the list stays empty and no crops are written.
        	Rect[] platesArr = plates.toArray();
        	if (platesArr != null && platesArr.length > 0) {
        		for (int i = 0; i < platesArr.length; i++) {
        			Rect rect = expandRect(platesArr[i]);
        			// The crop uses the expanded box, while the box drawn below uses the
        			// detector's box.
        			Mat roi = new Mat(mRgba, rect);
        			Date now = new Date();
        			String currentDateandTime = sdf.format(now);
        			// The name is relative to path and lands in the raw folder that the scan
        			// thread reads.
        			String file = PICTURE_RAW + "/" + currentDateandTime + "_" + i + ".jpg";
        			// imwrite expects BGR channel order.
        			Imgproc.cvtColor(roi, roi, Imgproc.COLOR_RGBA2BGR);
        			Imgcodecs.imwrite(path + file, roi);
        			roi.release();
        			Imgproc.rectangle(mRgba, platesArr[i].tl(), platesArr[i].br(), PLATE_RECT_COLOR, 1 );
        		}
        	}
		} catch (Exception e) {
			// A failed frame is logged and still returned for display.
			Log.e(TAG, "Frame not processed. Exception thrown: " + e);
		}
        return mRgba;
    }
}
