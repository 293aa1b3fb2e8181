// Stand-in for com.rich.czlylibary.bean.SearchAlbumNewRsp (Migu music SDK bean, not served).
package com.rich.czlylibary.bean;

public class SearchAlbumNewRsp {
    private final Data data;
    private final String rc;

    public SearchAlbumNewRsp(AlbumNew[] result) {
        data = new Data(result);
        rc = "0";
    }

    public String getRc() {
        return rc;
    }

    /** Spelling correction of the key word (none). */
    public String getCorrect() {
        return null;
    }

    public String getError() {
        return null;
    }

    public String getSemantic() {
        return null;
    }

    public Data getData() {
        return data;
    }

    public static class Data {
        private final AlbumNew[] result;
        Data(AlbumNew[] result) {
            this.result = result;
        }

        public AlbumNew[] getResult() {
            return result;
        }
    }
}
