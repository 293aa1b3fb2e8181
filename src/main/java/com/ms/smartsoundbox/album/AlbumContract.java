/*
 * Declares the presenter and view contract for an album screen that shows tracks from two content
 * sources, marked by the _migu and _jhk suffixes, as well as music sheets. Each load method on
 * Presenter has a paged "more" counterpart that takes pageNum. The View has matching show and
 * showMore callbacks for the first page and for later pages. Collect state and play state are
 * requested through the presenter and reported back through showCollectStatus and showPlayStatus,
 * and error and miguError report failures.
 */
package com.ms.smartsoundbox.album;

import android.content.Context;

import com.ms.smartsoundbox.BasePresenter;
import com.ms.smartsoundbox.BaseView;
import com.ms.smartsoundbox.entity.TileResult;
import com.rich.czlylibary.bean.AlbumMusicResult;
import com.rich.czlylibary.bean.MusicInfo;
import com.rich.czlylibary.bean.QuerySheetMusicInfo;

import java.util.List;

public class AlbumContract {
    interface Presenter extends BasePresenter {
        /**
         * 根据专辑id加载数据
         *
         * @param albumId
         */
        void loadAlbum_migu(String albumId);

        void loadMusicSheet_migu(String musicSheetId);

        /**
         * Unlike the migu loads, the jhk variant also needs a typeCode and a provider; its paged
         * counterpart takes typeCode and pageNum but no provider.
         */
        void loadAlbuum_jhk(String albumId,String typeCode,String provider);


        /**
         * 根据专辑id加载更多数据
         *
         * @param albumId
         */
        void loadMordAlbum_migu(String albumId, int pageNum);

        void loadMoreMusicSheet_migu(String musicSheetId, int pageNum);

        void loadMordAlbuum_jhk(String albumId,String typeCode,int pageNum);

        /**
         * The collect operations are all keyed by the same programId, provider and contentType.
         */
        void uploadCollect(String programId,String provider,String contentType);

        void loadCollectStatus(String programId,String provider,String contentType);

        void deleteCollect(String programId,String provider,String contentType);

        void loadPlayStatus(Context mContext);

    }

    interface View extends BaseView<Presenter> {
        /**
         * 显示标题
         *
         * @param title
         */
        void showTitle(String title);

        /**
         * 显示背景图
         *
         * @param url
         */
        void showBgImage(String url);

        void showPlayStatus(boolean isPlaying);

        void showCollectStatus(boolean isCollect);

        /**
         * 显示loading
         */
        void showLoading();

        /**
         * 隐藏loading
         */
        void hideLoading();

        /**
         * 显示数据
         *
         * @param musicInfo
         */
        void showAlbum_migu(AlbumMusicResult musicInfo);

        /**
         * 显示更多数据
         *
         * @param musicInfo
         */
        void showAlbumMore_migu(AlbumMusicResult musicInfo);

        void showAlbum_jhk(TileResult tileResult);

        void showAlbumMore_jhk(TileResult tileResult);

        /**
         * The first page of a sheet arrives as a plain list of MusicInfo, whereas later pages
         * deliver the whole QuerySheetMusicInfo.
         */
        void showMusicSheet(List<MusicInfo> musicInfo);

        void showMusicSheetMore(QuerySheetMusicInfo musicSheet);
        /**
         * 提示错误
         *
         * @param msg
         */
        void error(String msg);

        void miguError(String msg);
    }
}
