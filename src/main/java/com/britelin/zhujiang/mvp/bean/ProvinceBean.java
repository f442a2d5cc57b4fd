package com.britelin.zhujiang.mvp.bean;

import java.util.List;

/**
 * Province of the city picker data, parsed with Gson from assets/city.json (CityInitializer):
 * a list of provinces, each {"name", "childRen": [cities]}, each city {"name", "childRen": [areas]},
 * each area {"name"}. The picker (OptionsPickerView) shows an item by its toString(), so each
 * level returns its name there.
 */
public class ProvinceBean {

    private String name;
    /**
     * The capital R matches the key in city.json. Renaming the field would leave every child list
     * null.
     */
    private List<CityBean> childRen;

    public String getName() {
        return name;
    }

    public List<CityBean> getChildRen() {
        return childRen;
    }

    @Override
    public String toString() {
        // The picker displays this text. It must stay the bare name, and a null name shows as
        // null.
        return name;
    }

    /**
     * 市
     */
    public static class CityBean {

        private String name;
        /**
         * Same key spelling as the province level. A renamed field makes every area list null.
         */
        private List<AreaBean> childRen;

        public String getName() {
            return name;
        }

        public List<AreaBean> getChildRen() {
            return childRen;
        }

        @Override
        public String toString() {
            return name;
        }
    }

    /**
     * 区/县
     */
    public static class AreaBean {

        private String name;

        public AreaBean() {
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        @Override
        public String toString() {
            // Displayed by the picker, so this returns only the name.
            return name;
        }
    }
}
