/*
 * Serializable record of one photo: its id, thumbnail path, full path and selection flag.
 */
package com.caldara.picuplod;

import java.io.Serializable;

/**
 * 照片管理
 *
 */
public class ImageItem implements Serializable{
    public String imageId;//照片ID
    public String thumbnailPath;//照片的小图地址
    public String imagePath;//照片地址
    public boolean isSelected = false;//是否被选中

}
