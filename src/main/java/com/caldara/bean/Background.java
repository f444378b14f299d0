/*
 * Serializable description of a post's background: a TYPE that says how to read the value, and a
 * VALUE holding the color code, drawable name or image address together with size and fill mode.
 * Sparks.fromJson builds one from the nested "sparks_background" object, and the list adapter
 * switches on the type to draw it.
 */
package com.caldara.bean;

import com.caldara.R;

import java.io.Serializable;
import java.lang.reflect.Field;

public class Background implements Serializable {
    private static final long         serialVersionUID = 10000L;
    private TYPE                      type;
    private VALUE                     value;

    public Background(TYPE type, VALUE value) {
        super();
        this.type = type;
        this.value = value;
    }

    public TYPE getType() {
        return type;
    }

    public VALUE getValue() {
        return value;
    }

    /**
     * The wire strings match the "type" strings that Sparks.fromJson compares against; toString
     * and getValue both return them.
     */
    public static enum TYPE {
        // 网络图片
        NET_IMAGE("net_image"),
        // 本地图片
        LOCAL_IMAGE("local_image"),
        // 颜色
        COLOR("color"),
        // 资源
        RESOURCE("resource");
        private final String type;

        private TYPE(String type) {
            this.type = type;
        }

        @Override
        public String toString() {
            return type;
        }

        public String getValue() {
            return type;
        }
    }

    public static enum MODE {
        /**
         * Each constant's number equals its position in the declaration, which is what lets the
         * int constructor of VALUE look a mode up with MODE.values()[mode]; reordering the
         * constants would change which mode an int selects.
         */
        FIT_XY(0), CENTER_CROP(1), REPEAT(2), MATRIX(3), MODE_CENTER(4), CENTER_INSIDE(5), FIT_CENTER(6), FIT_END(7), FIT_START(
                8);
        private final int mode;

        private MODE(int mode) {
            this.mode = mode;
        }

        public int getMode() {
            return mode;
        }

    }

    public static class VALUE implements Serializable {
        private static final long serialVersionUID = 10001L;
        private String            value;                   // 颜色码、资源名、图片URL
        private int               width;
        private int               height;
        private MODE              mode;                    // 图像填充颜色或资源模式：重复/拉伸等.

        /**
         * Width and height default to 0 and the mode to index 0, FIT_XY.
         */
        public VALUE(String value) {
            this(value, 0, 0, 0);
        }

        public VALUE(String value, int width, int height) {
            this(value, width, height, 0);
        }

        /**
         * A mode outside 0 to 8 throws ArrayIndexOutOfBoundsException; when that happens inside
         * Sparks.fromJson it is caught, and the post parse returns null.
         */
        public VALUE(String value, int width, int height, int mode) {
            this.value = value;
            this.width = width;
            this.height = height;
            this.mode = MODE.values()[mode];
        }

        public VALUE(String value, int width, int height, MODE mode) {
            this.value = value;
            this.width = width;
            this.height = height;
            this.mode = mode;
        }

        public String getValue() {
            return value;
        }

        /**
         * Reads the static field of R.drawable whose name equals value, through reflection, and
         * parses its int. A name with no matching field, or a null value, prints the exception and
         * returns 0.
         */
        public int getResourceId() {
            try {
                Field field = R.drawable.class.getDeclaredField(value);
                return Integer.parseInt(field.get(null).toString());
            } catch (Exception e) {
                e.printStackTrace();
            }
            return 0;
        }

        public void setValue(String value) {
            this.value = value;
        }

        public int getWidth() {
            return width;
        }

        public void setWidth(int width) {
            this.width = width;
        }

        public int getHeight() {
            return height;
        }

        public void setHeight(int height) {
            this.height = height;
        }

        public MODE getMode() {
            return mode;
        }

        public void setMode(MODE mode) {
            this.mode = mode;
        }

    }

}
