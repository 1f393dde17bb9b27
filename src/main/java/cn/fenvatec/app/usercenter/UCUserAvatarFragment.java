/*
 * Lets the user pick, compress and upload a new avatar, then save its URL on the server. The list
 * always has two rows: the avatar image, and a second row chosen by the uploading and headPending
 * flags. Picking an image sets avatarPath and uploading, then compresses the file in the
 * background; the redraw shows the local file. The commit menu uploads the file, sends the
 * returned URL through setUserInfo, reloads user info and finishes the screen. While uploading is
 * true, back asks for confirmation instead of leaving.
 */
package cn.fenvatec.app.usercenter;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import cn.fenvatec.app.api.AppCBSApi;
import cn.fenvatec.app.base.SP;
import cn.fenvatec.app.main.ImageSelector;
import cn.fenvatec.app.result.SetUserInfoResult;
import cn.fenvatec.app.result.UserAvatarResult;
import cn.fenvatec.app.result.UserInfoResult;
import cn.fenvatec.common.R;

import com.facebook.drawee.view.SimpleDraweeView;
import com.dalritec.core.base.result.UploadFileResult;
import com.dalritec.core.ui.BaseSimpleFragment;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import unnamed.ApiCall;
import unnamed.ApiManager;
import unnamed.AppUtils;
import unnamed.BaseFragmentPresenter;
import unnamed.DownloadRequest;
import unnamed.ImageSize;
import unnamed.ResponseCallback;
import unnamed.ResultCallback;
import unnamed.ThreadUtils;

public class UCUserAvatarFragment extends BaseSimpleFragment<BaseFragmentPresenter, UserAvatarResult, UserAvatarResult> {

    /**
     * Set once an image is picked. It switches the second row to the change row and makes back ask
     * for confirmation.
     */
    public boolean uploading = false;
    /**
     * Set from the cached user info when the head status is 0. It selects the reviewing row unless
     * uploading is also true.
     */
    public boolean headPending = false;
    /**
     * Local file of the picked, then compressed, image. When non-empty, the avatar row shows this
     * file instead of the server URL.
     */
    public String avatarPath;
    /**
     * Server-side avatar URL from the cached user info, shown while no local file is picked.
     */
    public String headImageAudit;

    /**
     * uploading is checked first, so it wins over headPending. The second row is change (3) while
     * uploading, reviewing (4) while pending, and description (2) otherwise.
     */
    @Override
    public int getItemType(int position) {
        if (uploading) {
            if (position == 0) return 1;
            if (position == 1) return 3;
        } else if (headPending) {
            if (position == 0) return 1;
            if (position == 1) return 4;
        } else {
            if (position == 0) return 1;
            if (position == 1) return 2;
        }
        return super.getItemType(position);
    }

    /**
     * Two rows: the avatar, then the description, change or reviewing row that getItemType picks.
     */
    @Override
    public int getItemTotal() {
        return 2;
    }

    /**
     * Only the avatar row has data to bind; the other three layouts are static.
     */
    @Override
    public void bindItem(RecyclerView.ViewHolder itemHolder, int position) {
        if (itemHolder instanceof AvatarHolder) {
            ((AvatarHolder) itemHolder).bindAvatar(headImageAudit);
        }
    }

    @Override
    public FragmentViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        if (viewType == 1) {
            View view = layoutInflater.inflate(cn.yl.beijing.xijingid.R.layout.view_user_avatar_item_avatar, parent, false);
            return new AvatarHolder(view);
        } else if (viewType == 2) {
            View view = layoutInflater.inflate(cn.yl.beijing.xijingid.R.layout.view_user_avatar_item_desc, parent, false);
            return new DescHolder(view);
        } else if (viewType == 3) {
            View view = layoutInflater.inflate(cn.yl.beijing.xijingid.R.layout.view_user_avatar_item_change, parent, false);
            return new ChangeHolder(view);
        } else if (viewType == 4) {
            View view = layoutInflater.inflate(cn.yl.beijing.xijingid.R.layout.view_user_avatar_item_reviewing, parent, false);
            return new ReviewingHolder(view);
        }
        return super.createItemViewHolder(parent, viewType);
    }

    @Override
    public void onContentViewCreated(View view, Bundle savedInstanceState) {
        super.onContentViewCreated(view, savedInstanceState);

        showToolbar();
        setToolbarTitle(cn.yl.beijing.xijingid.R.string.user_avatar_title);
        setToolbarBackEnabled(true);
        setToolbarMenu(cn.yl.beijing.xijingid.R.menu.menu_user_avatar);

        setContainerColor(getResources().getColor(cn.fenvatec.common.R.color.color_content_background));

        setRefreshEnabled(false);
        setLoadMoreEnabled(false);

        refreshUserStatus();
    }

    /**
     * The commit item uploads whatever avatarPath holds, passing this fragment as the
     * DownloadRequest argument.
     */
    @Override
    public void onMenuItemClick(int messageId, int menuId) {
        if (menuId == cn.yl.beijing.xijingid.R.id.menu_id_change) {
            pickAvatarImage();
        } else if (menuId == cn.yl.beijing.xijingid.R.id.menu_id_commit) {
            uploadSelectedAvatar(this);
        }
    }

    /**
     * Returning true consumes the back press while uploading. One dialog action does nothing and
     * keeps the screen; the other clears uploading and then finishes.
     */
    @Override
    public boolean onBackPressed() {
        if (uploading) {
            showConfirmDialog(
                getResString(cn.yl.beijing.xijingid.R.string.dialog_text_a1),
                getResString(cn.yl.beijing.xijingid.R.string.dialog_text_c1),
                getResString(cn.yl.beijing.xijingid.R.string.dialog_text_b1), new Runnable() {
                    @Override
                    public void run() {
                    }
                }, new Runnable() {
                    @Override
                    public void run() {
                        uploading = false;
                        UCUserAvatarFragment.this.finish();
                    }
                }, new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                    }
                }
            );
            return true;
        } else {
            return super.onBackPressed();
        }
    }

    /**
     * Reads the cached user info and redraws the list. It can set headPending but never clears it,
     * and nothing changes when no user info is cached.
     */
    public final void refreshUserStatus() {
        UserInfoResult.UserInfo userStatusInfo = SP.getInstance2().getUserInfo();
        if (userStatusInfo != null) {
            headImageAudit = userStatusInfo.getHeadImageAudit();

            int headStatus = userStatusInfo.getHeadStatus();
            userStatusInfo.getHeadSet();

            if (headStatus == 0) headPending = true;

            notifyDataChanged();
        }
    }

    /**
     * The picker gets SelectOnce set to true, and only the first returned URI is used.
     */
    public void pickAvatarImage() {
        Bundle bundle = new Bundle();
        bundle.putBoolean("SelectOnce", true);
        final ImageSelector imageSelector = new ImageSelector();
        imageSelector.setArguments(bundle);
        imageSelector.setOnImageSelectListener(new ImageSelector.ImageSelectListener() {
            @Override
            public void onImagesSelected(List<Uri> selects) {
                if (selects != null && selects.size() > 0) {
                    // 将 FileProvider 的 content:// 前缀替换为外部存储路径
                    avatarPath = selects.get(0).toString().replace("content://cn.yl.beijing.xijingid.FileProvider/fenvatec_images", Environment.getExternalStorageDirectory().getAbsolutePath());
                    // If decoding throws, avatarPath keeps the undecoded string and the upload
                    // still goes ahead.
                    try {
                        avatarPath = URLDecoder.decode(avatarPath,"UTF-8");
                    } catch (UnsupportedEncodingException e) {
                    }
                    uploadAvatar();
                }
            }
        });
        showDialogFragment(imageSelector);
    }

    /**
     * Setting uploading before compressing makes the redraw in onComplete show the change row. If
     * compression gives an empty path, the picked file is kept.
     */
    public final void uploadAvatar() {
        uploading = true;

        compressImage(avatarPath, new ResultCallback() {
            @Override
            public void onComplete(String result) {
                UCUserAvatarFragment.this.closeSimpleLoadDialog();
                if (!TextUtils.isEmpty(result)) avatarPath = result;
                refreshUserStatus();
            }

            @Override
            public void onStart(String result) {
                UCUserAvatarFragment.this.showSimpleLoadDialog();
            }
        });
    }

    /**
     * When the file is missing or there is no view or context, onComplete gets the original path
     * at once and onStart never runs. Otherwise onStart runs first, compression happens off the UI
     * thread, and onComplete is posted back to the view.
     */
    public void compressImage(String cameraFilePath, ResultCallback callback) {
        View view = getView();
        if (!new File(cameraFilePath).exists() || view == null) {
            if (callback != null) {
                callback.onComplete(cameraFilePath);
            }
            return;
        }

        Context context = view.getContext();
        if (context == null) {
            if (callback != null) {
                callback.onComplete(cameraFilePath);
            }
            return;
        }

        if (callback != null) {
            callback.onStart(cameraFilePath);
        }

        ThreadUtils.runInBackground(new Runnable() {
            @Override
            public void run() {
                // The extension is taken after the last dot, so "/x/photo.png" keeps "png" in the
                // new file name.
                int dot = cameraFilePath.lastIndexOf(".");
                String extension = cameraFilePath.substring(dot + 1);
                ImageSize maxImageSize = new ImageSize(765, 1020);
                // Writes into SP.getInstance2().getCacheDir() under "compress_ua" + doctor id +
                // current millis + doctor id + "." + extension. For id "7", millis 1000 and "jpg",
                // that gives "compress_ua710007.jpg".
                final String newPath = ApiManager.getInstance().compressImage(context, 96, maxImageSize,
                    Bitmap.CompressFormat.JPEG, cameraFilePath, SP.getInstance2().getCacheDir(),
                    String.format(Locale.CHINESE, "compress_ua%s%s%s.%s", SP.getInstance2().getDoctorId(),
                        System.currentTimeMillis(), SP.getInstance2().getDoctorId(), extension), 10 * 1000L);
                view.post(new Runnable() {
                    @Override
                    public void run() {
                        if (callback != null) callback.onComplete(newPath);
                    }
                });
            }
        });
    }

    /**
     * Does nothing until an image has been picked.
     */
    public final void uploadSelectedAvatar(final DownloadRequest fragment) {
        if (!TextUtils.isEmpty(avatarPath)) {
            uploadAvatarFile(fragment, avatarPath);
        }
    }

    /**
     * A successful upload passes the returned file URL on to submitAvatarUrl and leaves the
     * loading dialog open for that next request. A null or failed response closes the dialog and
     * shows a toast. No-network only shows a toast.
     */
    public final void uploadAvatarFile(final DownloadRequest fragment, String photoToUpload) {
        if (TextUtils.isEmpty(photoToUpload)) return;
        ApiManager.getInstance().uploadFile(fragment, photoToUpload, new ResponseCallback<UploadFileResult>() {
            @Override
            public void onRequest(ApiCall<UploadFileResult> call) {
                AppUtils.log("UCUserAvatarFragment", call.toString());
                UCUserAvatarFragment.this.showSimpleLoadDialog();
            }

            @Override
            public void onResponse(ApiCall<UploadFileResult> call, UploadFileResult response) {
                AppUtils.log("UCUserAvatarFragment", call.toString());
                if (response != null) {
                    if (response.isSuccess()) {
                        String url = response.getFileUrl();
                        callSetHeadUrl(UCUserAvatarFragment.this, url);
                    } else {
                        UCUserAvatarFragment.this.closeSimpleLoadDialog();
                        showToast(response.getMsg());
                    }
                } else {
                    UCUserAvatarFragment.this.closeSimpleLoadDialog();
                    showToast(getResString(R.string.error_network_error_tip));
                }
            }

            @Override
            public void onFailure(ApiCall<UploadFileResult> call, Throwable t) {
                AppUtils.log("UCUserAvatarFragment", call.toString());
                UCUserAvatarFragment.this.closeSimpleLoadDialog();
                showToast(getResString(R.string.error_network_error_tip));
            }

            @Override
            public void onWaiting(ApiCall<UploadFileResult> call) {
                AppUtils.log("UCUserAvatarFragment", call.toString());
                UCUserAvatarFragment.this.showSimpleLoadDialog();
            }

            @Override
            public void onNoNetwork(ApiCall<UploadFileResult> call) {
                showToast(getResString(cn.yl.beijing.xijingid.R.string.dialog_text_m2));
            }
        });
    }

    /**
     * Sends setUserInfo with name, doctor_id, type "head" and the uploaded URL as "context".
     * Success moves on to reloadUserInfo with the dialog still open. With no cached status info,
     * nothing is sent; the dialog closes and the network error toast is shown.
     */
    public final void submitAvatarUrl(String url) {
        UserInfoResult.UserStatusInfo userStatusInfo = SP.getInstance2().getUserStatusInfo();
        if (userStatusInfo != null) {
            HashMap<String, String> params = new HashMap<>();
            params.put("name", userStatusInfo.getName());
            params.put("doctor_id", userStatusInfo.getDoctorId());
            params.put("type", "head");
            params.put("context", url);
            request(AppCBSApi.class, "setUserInfo", params, new ResponseCallback<SetUserInfoResult>() {
                @Override
                public void onRequest(ApiCall<SetUserInfoResult> call) {
                    AppUtils.log("UCUserAvatarFragment", call.toString());
                    UCUserAvatarFragment.this.showSimpleLoadDialog();
                }

                @Override
                public void onResponse(ApiCall<SetUserInfoResult> call, SetUserInfoResult response) {
                    AppUtils.log("UCUserAvatarFragment", call.toString());
                    if (response != null) {
                        if (response.isSuccess()) {
                            callReloadUserInfo(UCUserAvatarFragment.this);
                        } else {
                            UCUserAvatarFragment.this.closeSimpleLoadDialog();
                            showToast(response.getMsg());
                        }
                    } else {
                        UCUserAvatarFragment.this.closeSimpleLoadDialog();
                        showToast(getResString(R.string.error_network_error_tip));
                    }
                }

                @Override
                public void onFailure(ApiCall<SetUserInfoResult> call, Throwable throwable) {
                    AppUtils.log("UCUserAvatarFragment", call.toString());
                    UCUserAvatarFragment.this.closeSimpleLoadDialog();
                    showToast(getResString(R.string.error_network_error_tip));
                }

                @Override
                public void onWaiting(ApiCall<SetUserInfoResult> call) {
                    AppUtils.log("UCUserAvatarFragment", call.toString());
                    UCUserAvatarFragment.this.showSimpleLoadDialog();
                }

                @Override
                public void onNoNetwork(ApiCall<SetUserInfoResult> call) {
                    showToast(getResString(cn.yl.beijing.xijingid.R.string.dialog_text_m2));
                }
            });
        } else {
            UCUserAvatarFragment.this.closeSimpleLoadDialog();
            showToast(getResString(R.string.error_network_error_tip));
        }
    }

    /**
     * Both a response and a failure finish the screen, whatever the result. Only no-network keeps
     * it open, closing the dialog and showing a toast.
     */
    public final void reloadUserInfo() {
        SP.getInstance2().fetchUserInfo(this, new ResponseCallback<UserInfoResult>() {
            @Override
            public void onRequest(ApiCall<UserInfoResult> call) {
                AppUtils.log("UCUserAvatarFragment", call.toString());
            }

            @Override
            public void onResponse(ApiCall<UserInfoResult> call, UserInfoResult response) {
                AppUtils.log("UCUserAvatarFragment", call.toString());
                UCUserAvatarFragment.this.finish();
            }

            @Override
            public void onFailure(ApiCall<UserInfoResult> call, Throwable t) {
                AppUtils.log("UCUserAvatarFragment", call.toString());
                UCUserAvatarFragment.this.finish();
            }

            @Override
            public void onWaiting(ApiCall<UserInfoResult> call) {
                AppUtils.log("UCUserAvatarFragment", call.toString());
            }

            @Override
            public void onNoNetwork(ApiCall<UserInfoResult> call) {
                UCUserAvatarFragment.this.closeSimpleLoadDialog();
                showToast(getResString(cn.yl.beijing.xijingid.R.string.dialog_text_m2));
            }
        });
    }

    public static class AvatarHolder extends FragmentViewHolder {
        public AvatarHolder(View itemView) {
            super(itemView);
        }

        public void bindAvatar(String url) {
            final BaseSimpleFragment fragment = getFragment();
            if (fragment instanceof UCUserAvatarFragment) {
                final UCUserAvatarFragment f = (UCUserAvatarFragment) fragment;
                String avatarPath = getAvatarPath(f);
                SimpleDraweeView imageView = itemView.findViewById(cn.yl.beijing.xijingid.R.id.avatar_image);
                if (TextUtils.isEmpty(avatarPath)) {
                    ApiManager.getInstance().loadImage(imageView, url);
                } else {
                    ApiManager.getInstance().loadImage(imageView, "file://" + avatarPath);
                }
            }
        }
    }

    public static class DescHolder extends FragmentViewHolder {
        public DescHolder(View itemView) {
            super(itemView);
        }
    }

    public static class ChangeHolder extends FragmentViewHolder {
        public ChangeHolder(View itemView) {
            super(itemView);
            // The result is not null-checked, so the change layout must contain change_action or
            // construction throws.
            itemView.findViewById(cn.yl.beijing.xijingid.R.id.change_action).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    final BaseSimpleFragment fragment = getFragment();
                    if (fragment instanceof UCUserAvatarFragment) {
                        final UCUserAvatarFragment f = (UCUserAvatarFragment) fragment;
                        f.pickAvatarImage();
                    }
                }
            });
        }
    }

    public static class ReviewingHolder extends FragmentViewHolder {
        public ReviewingHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * These static helpers forward to the instance members. The upload callback uses
     * callSetHeadUrl, and submitAvatarUrl uses callReloadUserInfo.
     */
    public static void callUploadAvatar(UCUserAvatarFragment self) {
        self.uploadAvatar();
    }

    public static void callRefreshUserStatus(UCUserAvatarFragment self) {
        self.refreshUserStatus();
    }

    public static void callSetHeadUrl(UCUserAvatarFragment self, String url) {
        self.submitAvatarUrl(url);
    }

    public static void callReloadUserInfo(UCUserAvatarFragment self) {
        self.reloadUserInfo();
    }

    /**
     * Returns its argument, so a caller can set the flag and test it in one expression.
     */
    public static boolean setUploadingFlag(UCUserAvatarFragment self, boolean b) {
        self.uploading = b;
        return b;
    }

    public static String getAvatarPath(UCUserAvatarFragment self) {
        return self.avatarPath;
    }

    public static String setAvatarPath(UCUserAvatarFragment self, String path) {
        self.avatarPath = path;
        return path;
    }
}
