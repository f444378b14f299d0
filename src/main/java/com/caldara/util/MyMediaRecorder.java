/*
 * Drives one Camera and a MediaRecorder to record video with sound, or to take a picture, and
 * reports each start attempt as a status code. The expected order is: set an output path
 * (getTempFilePath can make one), call init or resume to create the recorder, then start, stop and
 * release. The public isRecording flag links these steps: start sets it, stop and release clear it
 * and hand the camera back with lock, and start refuses to run while it is set.
 */
package com.caldara.util;

import android.hardware.Camera;
import android.media.CamcorderProfile;
import android.media.MediaRecorder;
import android.text.TextUtils;

import com.caldara.view.CameraPreview;

import java.io.File;
import java.io.IOException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 描述：视频/音频录制管理类
 */
public class MyMediaRecorder {
    private static final Log log = LogFactory.getLog(MyMediaRecorder.class);
    /**
     * 录制视频
     */
    public static final int MEDIA_SOURSE_VIDEO = 1;
    /**
     * 录制音频
     */
    public static final int MEDIA_SOURSE_MIC = 2;
    /**
     * 照相机
     */
    public static final int MEDIA_SOURSE_CAMERA = 3;

    private MediaRecorder mediaRecorder;
    private CameraPreview cameraPreview;
    private Camera camera;

    public boolean isPreview = false;
    public boolean isRecording = false;
    private int mediaType;

    public MyMediaRecorder(int mediaType, CameraPreview cameraPreview,
            Camera camera) {
        this.mediaType = mediaType;
        this.cameraPreview = cameraPreview;
        this.camera = camera;

    }

    public void setMediaType(int type) {
        mediaType = type;
    }

    /**
     * 初始化Recorder
     * 
     * @throws Exception
     */
    public synchronized void init() throws Exception {

        if (mediaRecorder == null) {
            mediaRecorder = new MediaRecorder();
        }

    }

    /**
     * 恢复Recorder
     */
    public void resume(Camera camera) {

        if (mediaRecorder == null) {
            mediaRecorder = new MediaRecorder();
        }
        // Replaces the camera that the next start, stop and release use. It also recreates the
        // recorder if release had cleared it.
        this.camera = camera;
    }

    /**
     * 视频停止录制
     */
    public void stop() {

        try {
            // Clearing the flag first means that a stop which throws still lets the next start
            // run.
            if (isRecording) {
                isRecording = false;
                try {
                    mediaRecorder.stop();
                } catch (Exception e) {

                    e.printStackTrace();
                }
                camera.lock();
            }
        } catch (Exception e1) {
            e1.printStackTrace();
        }

    }

    /**
     * 手机开始录制
     * 
     * @return 0 开始，-1 正在录制，-2 未设置输出路径
     *         -3: it failed to start, and the camera is left locked for the app.
     */
    public int start() {
        // Every media type needs a non-empty path here, even the picture case, which never uses
        // it.
        if (TextUtils.isEmpty(fileOutputPath)) {
            return -2;

        }
        if (isRecording) {
            return -1;
        }
        // The flag is set before any setup. If setup throws, it is cleared again and start
        // returns -3.
        isRecording = true;



        switch (mediaType) {
        // Both types record camera video plus microphone audio into one file. MEDIA_SOURSE_MIC
        // does not record audio alone.
        case MEDIA_SOURSE_VIDEO:
        case MEDIA_SOURSE_MIC:
            try {
                // The order follows MediaRecorder's state rules: reset, attach the unlocked
                // camera, choose the sources, then set the profile, output file and preview
                // surface, then prepare and start. Setting the profile before the sources, or
                // skipping prepare, makes the recorder throw.
                mediaRecorder.reset();
                camera.unlock();
                mediaRecorder.setCamera(camera);
                // 设置视频采集方式
                mediaRecorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
                // 音频
                mediaRecorder
                        .setAudioSource(MediaRecorder.AudioSource.MIC);
                // 编码格式
                mediaRecorder.setProfile(CamcorderProfile
                        .get(CamcorderProfile.QUALITY_HIGH));
                mediaRecorder.setOutputFile(fileOutputPath);
                mediaRecorder
                        .setOnErrorListener(new MediaRecorder.OnErrorListener() {

                            @Override
                            public void onError(MediaRecorder mr,
                                    int what, int extra) {
                                // Stops the recorder but leaves isRecording set, so stop or
                                // release still run their stop and lock steps later.
                                log.error("MediaRecorder got an error:"+what);
                        		try {
                        			mediaRecorder.stop();
                        		} catch (Exception e) {

                        			e.printStackTrace();
                        		}

                            }
                        });

                mediaRecorder.setPreviewDisplay(cameraPreview.getHolder()
                        .getSurface());
                mediaRecorder.prepare();
                mediaRecorder.start();
            } catch (Exception e) {
                e.printStackTrace();
                // stop clears isRecording and locks the camera unlocked above. A start called
                // before init or resume, with a null recorder, also ends here with -3.
                stop();
                return -3;
            }
            break;
        case MEDIA_SOURSE_CAMERA:
            try {
                // The callback ignores the image data. isRecording stays set after this branch, so
                // a later start returns -1 until stop or release runs.
                camera.takePicture(null, null, new Camera.PictureCallback() {
                    @Override
                    public void onPictureTaken(byte[] data, Camera camera) {
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
                isRecording = false;
                return -3;
            }
            break;
        default:
            break;
        }

        return 0;

    }

    
    String getFileOutputPath() {
        return fileOutputPath;
    }

    // 录制视频的输出路径
    public void setFileOutputPath(String fielOutputPath) {
        this.fileOutputPath = fielOutputPath;
    }

    // 录制视频文件输出路径
    private String fileOutputPath;
    
    /**
     * Creates an empty recoder*.mp4 file in the app's external storage folder. When that folder is
     * null or creation fails, it uses the default temporary folder instead, and it returns null
     * only if both fail.
     */
    public String getTempFilePath(){
    	File dir=FileUtils.getAppExternalStoragePath();
    	try {
    		if(dir!=null){
    			File tempFile = File.createTempFile("recoder",
        			".mp4", dir);
				return tempFile.getAbsolutePath();
    		}
    	} catch (IOException e) {
			e.printStackTrace();
		
    	}
    	try {
			File tempFile = File.createTempFile("recoder",
				".mp4");
			return tempFile.getAbsolutePath();
		} catch (IOException e) {
			e.printStackTrace();
		    return null;
		}
    }

    /**
     * 释放Recorder
     */
    public synchronized void release() {
        // The recorder field is nulled at the end, so a later start needs init or resume first.
        if (mediaRecorder != null) {
        	log.info("--------------release----------------");
            try {
            	if(isRecording) {
            		try {
            			mediaRecorder.stop();
            		} catch (Exception e) {
            			e.printStackTrace();
            		}
            		isRecording = false;
            	}
                try {
                	camera.lock();
                } catch (Exception e) {
    				e.printStackTrace();
    			}
                mediaRecorder.reset();
                mediaRecorder.release();
                mediaRecorder = null;
            } catch (IllegalStateException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


}
