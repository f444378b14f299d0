/*
 * Holds one photo folder: its name, photo count and photo items.
 */
package com.caldara.picuplod;

import java.util.List;

/**
 * 照片文件夹管理
 *
 */
public class ImageBucket  {
    public int count = 0;//照片数量
    public String bucketName;//照片文件夹的名字
    public List<ImageItem> imageList;//文件夹中的照片

}
