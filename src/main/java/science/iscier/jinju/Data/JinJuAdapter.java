/*
 * Fills list rows from JinJu items: each call inflates the row layout given to the constructor,
 * loads a JPEG named after the item's image name from the app's external cache directory, and
 * shows it beside the item's title. Loading goes through getLocalBitmap, which returns null when
 * the file cannot be read.
 */
package science.iscier.jinju.Data;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.FileInputStream;
import java.io.IOException;
import java.util.List;

import science.iscier.jinju.R;

public class JinJuAdapter extends ArrayAdapter<JinJu>{
    private int resourceId;//定义一个int型变量
    //构造方法
    public JinJuAdapter(Context context, int textViewResourceId, List<JinJu> objects) {
        super(context, textViewResourceId, objects);
        // Kept as the row layout inflated for every item.
        resourceId=textViewResourceId;
    }
    //重写getView()方法
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        //获取对应项的实例
        JinJu mJinJu = getItem(position);
        //调用LayoutInflater的from()方法构建一个LayoutInflater对象，
        // 然后调用inflate()方法动态加载一个布局文件，然后赋给view
        View view = LayoutInflater.from(getContext()).inflate(resourceId, parent, false);
        // convertView is not used, so every call inflates and searches a new row.
        ImageView operaImage = (ImageView) view.findViewById(R.id.opera_image);
        TextView operaTitle = (TextView) view.findViewById(R.id.opera_title);
        // For image name "abc" this gives "<external cache dir>/abc.jpg".
        String url=getContext().getExternalCacheDir()+"/"+mJinJu.getImgName()+".jpg";//本地保存路径
        Log.e("本地文件路径",url);
        Bitmap bitmap=getLocalBitmap(url);
        // A null bitmap leaves the image view empty.
        operaImage.setImageBitmap(bitmap);
        operaTitle.setText(mJinJu.getTitle());
        return view;
    }


    /**
     * 加载本地图片
     */
    public static Bitmap getLocalBitmap(String url) {
        // The stream is closed when the block ends, even after a return.
        try (FileInputStream file=new FileInputStream(url)) {
            return BitmapFactory.decodeStream(file);
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Reached only when opening or closing the file throws.
        return null;
    }
}
