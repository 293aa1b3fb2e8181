/*
 * Binds collected album-style tiles (type codes 19009, 19005 and 19006) into the album poster
 * layout for a delegate-based list adapter. For most tiles, convert sets the poster image and
 * title from showInfo. For tiles whose provider id is 50003, it instead starts an asynchronous
 * album-music request keyed by sourceId, and shows a toast if issuing that call throws. The
 * activity passed in is used only for image loading and toasts.
 */
package com.ms.smartsoundbox.collect;

import android.app.Activity;

import com.ms.smartsoundbox.R;
import com.ms.smartsoundbox.entity.Tile;
import com.ms.smartsoundbox.music.recycler.base.ItemViewDelegate;
import com.ms.smartsoundbox.music.recycler.base.ViewHolder;
import com.ms.smartsoundbox.utils.Logger;
import com.ms.smartsoundbox.widget.ToastUtil;
import com.rich.czlylibary.bean.AlbumMusicResult;
import com.rich.czlylibary.sdk.HttpClientManager;
import com.rich.czlylibary.sdk.ResultCallback;

import java.util.List;

/**
 * 封面模版
 */
public class ImageTemplet implements ItemViewDelegate<Tile> {

    private Activity mActivity;
    private String TAG = "ImageTemplet";

    public ImageTemplet(Activity activity, boolean isShowAll) {
        mActivity = activity;
    }

    public ImageTemplet(Activity activity) {
        this(activity, true);
    }

    @Override
    public void convert(ViewHolder holder, final Tile tile, final int position, List<Tile> mDatas) {
        // A tile without aivbInfo or providerId is shown from its showInfo.
        if (tile.aivbInfo != null && "50003".equals(tile.aivbInfo.providerId)) {
            // The try only catches exceptions thrown while the request is being issued; results
            // and failures reported later arrive through the callback instead.
            try {
                HttpClientManager.getAlbumMusicByAlbumId(tile.aivbInfo.sourceId, 1, 1, new ResultCallback<AlbumMusicResult>() {
                    @Override
                    public void onStart() {
                    }

                    @Override
                    public void onSuccess(AlbumMusicResult result) {
                        result.getMusicInfoList();
                    }

                    @Override
                    public void onFailed(String errorCode, String errorMsg) {

                    }

                    @Override
                    public void onFinish() {
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
                ToastUtil.showToast(mActivity, "音乐信息初始化失败，请为设备重新配网");
                Logger.e(TAG, "migu not init");
            }
        } else {
            // showInfo must be non-null here, since both its frontPic and its title are read.
            holder.setImageUrl(mActivity, R.id.image_poster, tile.showInfo.frontPic, R.drawable.edu_download_default);
            holder.setText(R.id.templte_title, tile.showInfo.title);
        }
    }

    @Override
    public boolean isForViewType(Tile tile, int position) {
        String typeCode = tile.typeCode;
        // Switching on a String throws NullPointerException when typeCode is null, so every tile
        // routed through here must carry one.
        switch (typeCode) {
            case "19009":
            case "19005":
            case "19006":
                return true;
            default:
                return false;
        }
    }

    @Override
    public int getItemViewLayoutId() {
        return R.layout.item_collect_template_album;
    }
}
