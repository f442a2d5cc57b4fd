/*
 * Loads the province, city and area hierarchy from the city.json asset on a background thread. The
 * data goes into three static lists indexed in parallel: province i is provinceBeanList.get(i),
 * its cities are cityList.get(i), and city j's areas are properList.get(i).get(j).
 */
package com.britelin.zhujiang.app;

import android.content.Context;

import com.britelin.zhujiang.mvp.bean.ProvinceBean;
import com.britelin.zhujiang.utils.AssetsUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

public class CityInitializer {

    /**
     * All three stay null until the background thread assigns them, and init returns before that
     * happens.
     */
    public static List<ProvinceBean> provinceBeanList;
    public static List<List<ProvinceBean.CityBean>> cityList;
    public static List<List<List<ProvinceBean.AreaBean>>> properList;

    public static void init(final Context context) {
        new Thread(() -> {
            String json = AssetsUtils.readString(context, "city.json");
            provinceBeanList = new Gson().fromJson(json, new TypeToken<List<ProvinceBean>>() {
            }.getType());

            cityList = new ArrayList<>();
            properList = new ArrayList<>();
            for (int i = 0; i < provinceBeanList.size(); i++) {
                // Stores the parsed child list itself, so cityList and provinceBeanList refer to
                // the same city lists.
                cityList.add(provinceBeanList.get(i).getChildRen());
                List<List<ProvinceBean.AreaBean>> pMatch = new ArrayList<>();
                for (int j = 0; j < provinceBeanList.get(i).getChildRen().size(); j++) {
                    List<ProvinceBean.AreaBean> props = provinceBeanList.get(i).getChildRen().get(j).getChildRen();
                    // a city without areas gets one empty entry so the picker column is never empty
                    if (props.isEmpty()) {
                        ProvinceBean.AreaBean bean = new ProvinceBean.AreaBean();
                        bean.setName("");
                        // The placeholder is added to the parsed city's own area list, so
                        // provinceBeanList also gains this blank entry.
                        props.add(bean);
                    }

                    pMatch.add(props);
                }
                properList.add(pMatch);
            }
        }).start();
    }
}
