/*
 * Binds Opera items to the rows of a list. Each getView call inflates the layout id given to the
 * constructor, then sets the row's image from the item's drawable resource id and its title text.
 */
package science.iscier.jinju;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

public class OperaAdapter extends ArrayAdapter<Opera> {
    private int resourceId;
    public OperaAdapter(Context context, int textViewResourceId, List<Opera> objects) {
        super(context, textViewResourceId, objects);
        resourceId = textViewResourceId;
    }
    @Override
    public View getView(int position, View convertView, ViewGroup parent){
        Opera opera = getItem(position);
        // Inflating with parent and false uses the parent's layout params without attaching the
        // row, because the list attaches it itself.
        View view = LayoutInflater.from(getContext()).inflate(resourceId, parent, false);
        ImageView operaImage = (ImageView) view.findViewById(R.id.opera_image);
        TextView operaTitle = (TextView) view.findViewById(R.id.opera_title);
        operaImage.setImageResource(opera.getImageId());
        operaTitle.setText(opera.getTitle());
        return view;
    }
}
