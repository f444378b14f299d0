package com.caldara.activity.widget.gallery;

/**
 * One image of an IImageList.
 */
public interface IImage {
}
