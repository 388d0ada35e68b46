/*
 * Holds one clustered point: its position, icon file path, title and subtitle, as built by the
 * component's aggregated upload path and read back for bubble text.
 */
package com.ralvodex.uniplugin_bdmap;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.model.LatLng;
import com.ralvodex.uniplugin_bdmap.utils.ClusterItem;

public class MyItem implements ClusterItem {
    private LatLng mPosition;
    private String iconPath;
    private String title;
    private String subTitle;
    /**
     * 初始化
     * @param latLng 经纬度
     */
    public MyItem(LatLng latLng,String iconPath,String title,String subTitle) {
        mPosition = latLng;
        this.iconPath = iconPath;
        this.title = title;
        this.subTitle = subTitle;
    }

    @Override
    public LatLng getPosition() {
        return mPosition;
    }

    public String getTitle() {
        return title;
    }

    public String getSubTitle() {
        return subTitle;
    }

    @Override
    public BitmapDescriptor getBitmapDescriptor() {
        Bitmap bitmap = BitmapFactory.decodeFile(iconPath);
        return BitmapDescriptorFactory.fromBitmap(bitmap);
    }
}
