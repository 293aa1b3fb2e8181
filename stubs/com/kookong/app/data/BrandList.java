// Stand-in for com.kookong.app.data.BrandList (Kookong IR remote SDK bean, not served).
package com.kookong.app.data;

import java.util.List;

public class BrandList {
    public List<Brand> brandList;

    public static class Brand {
        public int type;
        public int brandId;
        public String cname;
        public String ename;
        public String pinyin;
        public String initial;
    }
}
