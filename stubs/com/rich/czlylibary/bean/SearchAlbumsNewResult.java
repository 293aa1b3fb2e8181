// Stand-in for com.rich.czlylibary.bean.SearchAlbumsNewResult (Migu music SDK bean, not served).
package com.rich.czlylibary.bean;

public class SearchAlbumsNewResult extends Result {
    private SearchAlbumNewRsp searchAlbum;

    public SearchAlbumsNewResult(SearchAlbumNewRsp searchAlbum) {
        this.searchAlbum = searchAlbum;
    }

    public SearchAlbumNewRsp getSearchAlbum() {
        return searchAlbum;
    }
}
