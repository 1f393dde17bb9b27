/*
 * Shows a help video. On view creation it hides the toolbar, adds a mask that holds a play control
 * and a start control, and asks the server for the video's URL. A successful reply stores
 * videoUrl, reveals the play control and loads a cover image, and the cover callback closes the
 * loading dialog. Pressing play starts the stored URL. On the "Completed" event the mask comes
 * back with a replay label and the start control, and the server is told the video was shown; only
 * its successful reply sends a local "VideoRecordHelperPlayCompleted" broadcast.
 */
package cn.fenvatec.app.workstation;

import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.yl.beijing.xijingid.R;
import cn.fenvatec.app.api.AppCBSApi;
import cn.fenvatec.app.result.VideoRecordDialogResult;
import cn.fenvatec.app.result.VideoRecordHelperResult;

import com.dalritec.core.base.BaseActivity;
import com.dalritec.core.media.video.BaseVideoPlayerFragment;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.ApiCall;
import unnamed.BaseFragmentPresenter;
import unnamed.ResponseCallback;

public class WSVideoRecordHelperFragment extends BaseVideoPlayerFragment<BaseFragmentPresenter> {

    /**
     * Set from the server reply and empty until then; playClickListener checks it before playing.
     */
    public String videoUrl;

    @Override
    public boolean isAutoPlay() {
        return false;
    }

    @Override
    public String getDefaultVideoUrl() {
        return "";
    }

    @Override
    public void onPlayerEvent(String msg) {
        // Only "Started" and "Completed" change the UI here, and messages that are not valid JSON
        // are ignored.
        super.onPlayerEvent(msg);

        try {
            JSONObject json = new JSONObject(msg);
            String type = json.optString("type", "");
            if ("Started".equals(type)) {
                final View v = getView();
                // Hides the mask and the play control 300 ms after start. getView is checked first
                // because the fragment may have no view.
                if (v != null) v.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        View maskContainer = v.findViewById(R.id.mask_container);
                        if (maskContainer != null) maskContainer.setVisibility(View.INVISIBLE);
                        View playView = v.findViewById(R.id.play);
                        if (playView != null) playView.setVisibility(View.INVISIBLE);
                    }
                }, 300);
            } else if ("Completed".equals(type)) {
                View v = getView();
                if (v != null) {
                    View maskContainer = v.findViewById(R.id.mask_container);
                    if (maskContainer != null) maskContainer.setVisibility(View.VISIBLE);
                    TextView playView = v.findViewById(R.id.play);
                    if (playView != null) {
                        // Turns the play control into a replay control with a new label and a
                        // replay icon above the text. A click still goes through
                        // playClickListener, which plays videoUrl again.
                        playView.setText(R.string.video_record_list_str_35);
                        // Bounds must be set by hand because setCompoundDrawables, unlike its
                        // WithIntrinsicBounds variant, draws using the drawable's existing bounds.
                        Drawable replayDrawable = v.getContext().getResources().getDrawable(R.drawable.vr_helper_replay);
                        if (replayDrawable != null) {
                            replayDrawable.setBounds(0, 0, replayDrawable.getIntrinsicWidth(), replayDrawable.getIntrinsicHeight());
                        }
                        playView.setCompoundDrawables(null, replayDrawable, null, null);
                        playView.setVisibility(View.VISIBLE);
                    }
                    // The start control's id comes from the io.rong.imkit R class. It stays hidden
                    // until the first completed playback.
                    View startView = v.findViewById(io.rong.imkit.R.id.start);
                    if (startView != null) startView.setVisibility(View.VISIBLE);

                    // 告知服务器那啥
                    request(AppCBSApi.class, "showedVideoRecordHelperDialog",
                            new HashMap<>(),
                            new ResponseCallback<VideoRecordDialogResult>() {
                                @Override
                                public void onRequest(ApiCall<VideoRecordDialogResult> call) {
                                }

                                @Override
                                public void onWaiting(ApiCall<VideoRecordDialogResult> call) {
                                }

                                @Override
                                public void onResponse(ApiCall<VideoRecordDialogResult> call, VideoRecordDialogResult response) {
                                    // The broadcast carries no extras (null).
                                    sendLocalBroadcast("VideoRecordHelperPlayCompleted", null);
                                }

                                @Override
                                public void onNoNetwork(ApiCall<VideoRecordDialogResult> call) {
                                }

                                @Override
                                public void onFailure(ApiCall<VideoRecordDialogResult> call, Throwable t) {
                                }
                            });
                }
            }
        } catch (JSONException ignored) {
        }
    }

    @Override
    public void onContentViewCreated(View view, Bundle savedInstanceState) {
        super.onContentViewCreated(view, savedInstanceState);

        // 别忘了隐藏导航栏
        setToolbarType(BaseActivity.ToolbarType.HIDE);

        // Both controls start INVISIBLE: play appears once the URL is known, and start after the
        // first full playback.
        View maskView = LayoutInflater.from(getActivity()).inflate(
                R.layout.view_video_record_helper_mask, getContainerView(), false);
        View playView = maskView.findViewById(R.id.play);
        if (playView != null) {
            playView.setVisibility(View.INVISIBLE);
            playView.setOnClickListener(playClickListener);
        }
        View startView = maskView.findViewById(io.rong.imkit.R.id.start);
        if (startView != null) {
            startView.setVisibility(View.INVISIBLE);
            startView.setOnClickListener(startClickListener);
        }
        addMaskView(maskView);

        // Handle navigation back
        View navigationBack = findView(R.id.navigation_back);
        if (navigationBack != null) {
            navigationBack.setOnClickListener(v -> onBackClicked(v));
        }

        // Handle navigation title
        TextView navigationTitle = findView(R.id.navigation_title);
        if (navigationTitle != null) {
            getArguments();
            // The title text is fixed from resources, whatever arguments were passed.
            navigationTitle.setText(R.string.video_record_list_str_32);
            navigationTitle.setOnClickListener(v -> onTitleClicked(v));
        }

        // Send request
        requestVideoRecordHelp();

        // 埋点
        trackEvent("UGC_005");
    }

    /**
     * The back control and the title both close the screen.
     */
    private void onBackClicked(View v) {
        finish();
    }

    private void onTitleClicked(View v) {
        finish();
    }

    /**
     * Fetches the help video info with no parameters. The loading dialog opens on request and
     * again on waiting. Every failure path closes it, and on success showCover closes it once a
     * cover arrives.
     */
    public final void requestVideoRecordHelp() {
        request(AppCBSApi.class, "getVideoRecordHelpInfo",
                new HashMap<>(),
                new ResponseCallback<VideoRecordHelperResult>() {
                    @Override
                    public void onRequest(ApiCall<VideoRecordHelperResult> call) {
                        showSimpleLoadDialog();
                    }

                    @Override
                    public void onWaiting(ApiCall<VideoRecordHelperResult> call) {
                        // Waiting reuses onRequest, so the loading dialog is shown again.
                        onRequest(call);
                    }

                    @Override
                    public void onResponse(ApiCall<VideoRecordHelperResult> call, VideoRecordHelperResult response) {
                        // A null response or an empty URL shows the generic network error, while a
                        // non-success reply shows the server's own message.
                        if (response != null) {
                            if (response.isSuccess()) {
                                videoUrl = response.getVideoUrl();
                                if (TextUtils.isEmpty(videoUrl)) {
                                    closeSimpleLoadDialog();
                                    showToast(getResString(cn.fenvatec.common.R.string.error_network_error_tip));
                                } else {
                                    // The play control is revealed before the cover loads, and the
                                    // dialog stays open until coverCallback runs.
                                    View v = getView();
                                    if (v != null) {
                                        View playView = v.findViewById(R.id.play);
                                        if (playView != null) playView.setVisibility(View.VISIBLE);
                                    }
                                    // fetch cover
                                    loadCover(videoUrl, coverCallback);
                                }
                            } else {
                                closeSimpleLoadDialog();
                                showToast(response.getMsg());
                            }
                        } else {
                            closeSimpleLoadDialog();
                            showToast(getResString(cn.fenvatec.common.R.string.error_network_error_tip));
                        }
                    }

                    @Override
                    public void onNoNetwork(ApiCall<VideoRecordHelperResult> call) {
                        closeSimpleLoadDialog();
                        // No network has its own dialog text, separate from the generic error.
                        showToast(getResString(R.string.dialog_text_m2));
                    }

                    @Override
                    public void onFailure(ApiCall<VideoRecordHelperResult> call, Throwable t) {
                        closeSimpleLoadDialog();
                        showToast(getResString(cn.fenvatec.common.R.string.error_network_error_tip));
                    }
                });
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        // Nothing is loaded when the surface appears; playback waits for the play control.
        super.onSurfaceTextureAvailable(surface, width, height);
    }

    @Override
    public boolean onBackPressed() {
        // Reports false for every back press.
        return false;
    }

    // 封面回调
    public BaseVideoPlayerFragment.CoverCallback coverCallback = bitmap -> showCover(bitmap);
    // 显示封面据
    private void showCover(Bitmap bitmap) {
        // The bitmap is posted so it is set on the UI thread. The loading dialog is closed even
        // when the cover view is not found.
        final ImageView cover = findView(R.id.cover);
        if (cover != null) {
            cover.post(new Runnable() {
                @Override
                public void run() {
                    cover.setImageBitmap(bitmap);
                }
            });
        }
        closeSimpleLoadDialog();
    }

    /**
     * Plays the fetched URL, or shows a toast if the help info has not supplied one yet.
     */
    public View.OnClickListener playClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (TextUtils.isEmpty(videoUrl)) {
                showToast(getResString(R.string.video_record_str_15));
            } else {
                playVideo(videoUrl);
            }
        }
    };
    public View.OnClickListener startClickListener = v -> startVideoRecord(v);
    private void startVideoRecord(View v) {
        Bundle args = getArguments();
        if (args != null) {
            args.getString("Id", "");
            args.getString("AnswerId", "");
            args.getString("Title", "");
        }
    }
}
