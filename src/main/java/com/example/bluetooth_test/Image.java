/*
 * Converts between text or bitmaps and a hex string of black and white pixels, packed one 16-pixel
 * column at a time. creat_image and Image_to_data binarize a bitmap, store the hex in image_data
 * and a scaled black-and-white copy in return_image. The getters read those two fields, so they
 * return null until one of these methods has run, and each run replaces the previous result.
 * Creat_image_from_data works the other way: it turns hex pairs back into black and white pixels
 * and returns a scaled bitmap without touching the fields.
 */
package com.example.bluetooth_test;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;

class Image {
    private Bitmap return_image;
    private String image_data;
    /**
     *
     * creat_image: 白色背景，黑色文字，高度16像素
     * font:加载字体
     * string:输入的文字
     * Image_Width:图片的缩放比例
     * font_size:字号
     *
     */
    //字符串转成位图
    public void creat_image(Typeface font,String string, float Image_Width, int font_size ){
        Paint paint = new Paint();
        paint.setTypeface(font);
        paint.setTextSize(font_size);
        paint.setStrokeWidth(0);
        paint.setAntiAlias(true);//设置抗锯齿，为了绘制字体平滑
        Rect bounds = new Rect();
        paint.getTextBounds(string, 0, string.length(), bounds);
        float fontWidth = paint.measureText(string);
        // The width is the measured text advance truncated to whole pixels, and the height is
        // fixed at 16. An empty string gives width 0, which Bitmap.createBitmap rejects.
        Bitmap  temp_image = Bitmap.createBitmap((int)fontWidth, 16, Bitmap.Config.RGB_565);
        Canvas canvas = new Canvas(temp_image);
        canvas.drawColor(Color.WHITE);
        paint.setColor(Color.BLACK);
        // Shifting x by -bounds.left starts the glyphs at column 0. Putting the baseline at
        // 16-bounds.bottom makes the lowest ink end at the bottom edge, so text taller than 16
        // pixels is clipped at the top.
        canvas.drawText(string, -bounds.left,16-bounds.bottom, paint);
        // 二值化
        int[] pixelArray = new int[temp_image.getWidth() * temp_image.getHeight()];
        int[] bitArray = new int[temp_image.getWidth() * temp_image.getHeight()];
        int[] BitArray_16 = new int[16];
        temp_image.getPixels(pixelArray, 0, temp_image.getWidth(), 0, 0, temp_image.getWidth(), temp_image.getHeight());
        for (int i = 0; i < temp_image.getHeight(); i++)
        {
            for (int j = 0; j < temp_image.getWidth(); j++)
            {
                // Pixels whose packed colour compares above the threshold become white and bit 0;
                // the rest become black and bit 1. bitArray keeps the same row-major order as
                // pixelArray.
                if (pixelArray[i*temp_image.getWidth()+j] > 0xffdcdcdc)
                {
                    pixelArray[i*temp_image.getWidth()+j] = Color.WHITE;
                    bitArray[i*temp_image.getWidth()+j] = 0;
                }
                else
                {
                    pixelArray[i*temp_image.getWidth()+j] = Color.BLACK;
                    bitArray[i*temp_image.getWidth()+j] = 1;
                }
            }
        }
        image_data = "";
        // With a height of 16, the pixel count divided by 16 equals the width. Group i therefore
        // gathers index i + j*width for j = 0..15, which is column i read from top to bottom.
        // Example: width 10 gives 160 pixels, and column 3 takes indices 3, 13, …, 153.
        for(int i = 0; i < (temp_image.getWidth() * temp_image.getHeight())/16; i++){
            for(int j = 0; j < 16; j++){
                BitArray_16[j] = bitArray[i + j *(temp_image.getWidth() * temp_image.getHeight())/16];
            }
            // Each run of four bits becomes one uppercase hex digit, with the first bit as the
            // most significant, so each column yields four digits. A column whose only black pixel
            // is the top one gives 8000.
            image_data += Integer.toHexString(BitArray_16[0]*8+BitArray_16[1]*4+BitArray_16[2]*2+BitArray_16[3]).toUpperCase();
            image_data += Integer.toHexString(BitArray_16[4]*8+BitArray_16[5]*4+BitArray_16[6]*2+BitArray_16[7]).toUpperCase();
            image_data += Integer.toHexString(BitArray_16[8]*8+BitArray_16[9]*4+BitArray_16[10]*2+BitArray_16[11]).toUpperCase();
            image_data += Integer.toHexString(BitArray_16[12]*8+BitArray_16[13]*4+BitArray_16[14]*2+BitArray_16[15]).toUpperCase();
        }
        // The binarized pixels are written back, so return_image shows exactly the pixels that
        // were encoded.
        temp_image.setPixels(pixelArray, 0, temp_image.getWidth(), 0, 0, temp_image.getWidth(), temp_image.getHeight());
        return_image = scale(temp_image, Image_Width, Image_Width);
        temp_image.recycle();
    }

    public Bitmap Creat_image_from_data(String data, int height, float Image_Width){
        int Image_length=0;
        int pixelArray_now[] = null;
        int bitArray_now[] = null;
        /*
         * height为图片高度
         * 高度16时每列4个字符，否则每列3个字符
         */
        if(height == 16)
        {
            // Four hex digits hold one 16-pixel column, so the image is length/4 columns wide.
            // Data shorter than four digits gives width 0, which createBitmap rejects.
            Image_length = data.length()/4;
        }
        else
        {
            Image_length = data.length()/3;
        }
        Bitmap returnImage = Bitmap.createBitmap(Image_length, height, Bitmap.Config.RGB_565);
        Canvas canvas = new Canvas(returnImage);
        canvas.drawColor(Color.WHITE);
        pixelArray_now = new int[Image_length*height];
        bitArray_now = new int[Image_length*height];
        int BitArray_8[] = {128,64,32,16,8,4,2,1};
        int temp = 0;
        int temp_16 = 0;
        // Digits are read two at a time, because temp advances by 2 inside the substring call.
        // Each byte's bits are stored most significant first. A trailing odd digit is never read,
        // and a non-hex pair throws NumberFormatException.
        for(int i =0;i<data.length()/2;i++) {
            temp_16 = Integer.parseInt(data.substring(temp, temp += 2), 16);
            for(int j =0;j<8;j++)
            {
                if((temp_16&BitArray_8[j]) > 0){
                    bitArray_now[i*8+j] = 1;
                }
                else{
                    bitArray_now[i*8+j] = 0;
                }
            }
        }
        int count = 0;
        for (int i = 0; i < height; i++)
        {
            for (int j = 0; j < Image_length; j++)
            {
                // The bits are column-major, so the pixel at row i, column j takes bit j*height+i,
                // the same order creat_image writes. With height 16, the data 8000 turns only the
                // top-left pixel black.
                if (bitArray_now[j*height+i] > 0)
                {
                    pixelArray_now[count] = Color.BLACK;
                }
                else
                {
                    pixelArray_now[count] = Color.WHITE;
                }
                count++;
            }
        }
        returnImage.setPixels(pixelArray_now, 0, Image_length, 0, 0, Image_length, height);
        Bitmap scaled_image = scale(returnImage, Image_Width, Image_Width);
        returnImage.recycle();
        return scaled_image;
    }

    public Bitmap getReturn_image() {
        return return_image;
    }


    public String getImage_data(){
        return image_data;
    }
    /**
     * 对传入的位图进行缩放
     * bitmap: 传入图片
     * width:宽度缩放比例
     * height: 高度缩放比例
     */
    public Bitmap scale(Bitmap bitmap, float width, float height){
        int h = bitmap.getHeight();
        int w = bitmap.getWidth();
        Matrix m = new Matrix();
        // Both axes get the same factor when callers pass Image_Width twice, as each call in this
        // class does. The final true argument turns on filtering while the pixels are resampled.
        m.postScale(width,height);
        return Bitmap.createBitmap(bitmap,0,0,w,h,m,true);
    }

    /**
     *
     * Image_to_data: 白色背景，黑色文字
     *
     * Image_Width:图片的缩放比例
     *
     */
    //位图转成16进制数据
    public void Image_to_data(Bitmap FoundImage, float Image_Width ){
        // A new white RGB_565 bitmap of the input's size receives the binarized pixels, so
        // FoundImage itself is never modified.
        Bitmap returnImage = Bitmap.createBitmap(FoundImage.getWidth(), FoundImage.getHeight(), Bitmap.Config.RGB_565);
        Canvas canvas = new Canvas(returnImage);
        canvas.drawColor(Color.WHITE);
        int pixelArray_now[] = new int[returnImage.getWidth()*returnImage.getHeight()];
        int bitArray_now[] = new int[returnImage.getWidth()*returnImage.getHeight()];
        int BitArray_16[] = new int[16];
        FoundImage.getPixels(pixelArray_now, 0, FoundImage.getWidth(), 0, 0, FoundImage.getWidth(), FoundImage.getHeight());
        for (int i = 0; i < FoundImage.getHeight(); i++)
        {
            for (int j = 0; j < FoundImage.getWidth(); j++)
            {
                // The threshold differs from the one in creat_image. Pixels whose packed colour
                // compares greater become white and bit 0; the rest become black and bit 1.
                if (pixelArray_now[i*FoundImage.getWidth()+j] > 0xffc6c3c5)
                {
                    pixelArray_now[i*FoundImage.getWidth()+j] = Color.WHITE;
                    bitArray_now[i*FoundImage.getWidth()+j] = 0;
                }
                else
                {
                    pixelArray_now[i*FoundImage.getWidth()+j] = Color.BLACK;
                    bitArray_now[i*FoundImage.getWidth()+j] = 1;
                }
            }
        }
        image_data = "";
        // This uses the same packing as creat_image: the pixel count divided by 16 sets both the
        // number of groups and the spacing of their bits. That spacing equals the width only when
        // the height is 16, and any pixels beyond a multiple of 16 are not encoded.
        for(int i = 0; i < (returnImage.getWidth() * returnImage.getHeight())/16; i++){
            for(int j = 0; j < 16; j++){
                BitArray_16[j] = bitArray_now[i + j *(returnImage.getWidth() * returnImage.getHeight())/16];
            }
            image_data += Integer.toHexString(BitArray_16[0]*8+BitArray_16[1]*4+BitArray_16[2]*2+BitArray_16[3]).toUpperCase();
            image_data += Integer.toHexString(BitArray_16[4]*8+BitArray_16[5]*4+BitArray_16[6]*2+BitArray_16[7]).toUpperCase();
            image_data += Integer.toHexString(BitArray_16[8]*8+BitArray_16[9]*4+BitArray_16[10]*2+BitArray_16[11]).toUpperCase();
            image_data += Integer.toHexString(BitArray_16[12]*8+BitArray_16[13]*4+BitArray_16[14]*2+BitArray_16[15]).toUpperCase();
        }
        returnImage.setPixels(pixelArray_now, 0, returnImage.getWidth(), 0, 0, returnImage.getWidth(), returnImage.getHeight());
        return_image = scale(returnImage, Image_Width, Image_Width);
        returnImage.recycle();
    }

}
