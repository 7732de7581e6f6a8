/*
 * Shows a list of News as grid cells, each with the item's title and an image that the shared
 * Universal Image Loader fetches in the background. The constructor sets up that loader and the
 * display options. getView then fills each cell, reusing recycled cells through a ViewHolder kept
 * in the view's tag. The adapter reads the same list it passes to ArrayAdapter, so items added to
 * that list appear after notifyDataSetChanged.
 */
package com.evdarex.mmorpg;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.cache.memory.impl.UsingFreqLimitedMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import java.io.File;
import java.util.ArrayList;

public class LazyGridAdapter extends ArrayAdapter<News>{

    private Activity activity;
    private ArrayList<News> data;
    /**
     * Static, so every instance shares one inflater, and each new adapter's constructor replaces
     * it.
     */
    private static LayoutInflater inflater=null;

    private ImageLoaderConfiguration config;
    private ImageLoader imageLoader;
    private DisplayImageOptions options;
    private File cacheDir;

    public LazyGridAdapter(Activity a, ArrayList<News> d) {
        super(a,0,d);
        activity = a;
        data = d;
        imageLoader = ImageLoader.getInstance();
        // Five loader threads run below normal priority, and the memory cache is capped at
        // 2,000,000 bytes, dropping the least often used images first.
        this.config = new ImageLoaderConfiguration.Builder(activity.getApplicationContext())
            .threadPoolSize(5)
            .threadPriority(Thread.NORM_PRIORITY - 2)
            .denyCacheImageMultipleSizesInMemory()
            .memoryCache(new UsingFreqLimitedMemoryCache(2 * 1000 * 1000)) 
            .defaultDisplayImageOptions(DisplayImageOptions.createSimple())
            .build();
		// A recycled cell keeps its old picture while the new one loads, because the view is not
		// reset, and the new picture then fades in over 150 ms. Images are cached both in memory
		// and on disc.
		options=new DisplayImageOptions.Builder()
        .displayer(new FadeInBitmapDisplayer(150))
        .resetViewBeforeLoading(false)
		.cacheInMemory(true)//da modificare --> se true nmemory=falso per limitare occupazione ram
		.cacheOnDisc(true)
		.build();
		imageLoader.init(config);
		imageLoader.init(ImageLoaderConfiguration.createDefault(activity.getApplicationContext()));
        inflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

    }

    /**
     * The count comes from the list given to the constructor, so it follows any change made to
     * that list.
     */
    public int getCount() {
        return data.size();
    }

    public News getItem(News position) {
        return position;
    }

    /**
     * The id is the position itself, so ids are not stable when items are inserted before a
     * position.
     */
    public long getItemId(int position) {
        return position;
    }
    
    /**
     * Holds the child views found once per inflated cell, so recycled cells skip findViewById.
     */
    public static class ViewHolder{
        public TextView text;
        public TextView date;
        public ImageView image;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
    	ViewHolder holder;
        View vi=convertView;
        // A view is inflated only when no recycled one is offered, and its holder is stored as the
        // tag that the else branch reads back.
        if(convertView==null){
        	vi = inflater.inflate(R.layout.grid_item, null);
        	holder=new ViewHolder();
        	holder.text=(TextView)vi.findViewById(R.id.gridText);
        	holder.image=(ImageView)vi.findViewById(R.id.gridImg);
        	vi.setTag(holder);
        }else{
        	holder=(ViewHolder)vi.getTag();
        }      
        holder.text.setText(data.get(position).getTit());
        // An empty image URL falls back to the item's icon, shown whole, as the layout's
        // default scale type does, even in a recycled view that had an image cropped.
        if(!"".equals(data.get(position).getImg())){
		    imageLoader.displayImage(data.get(position).getImg(), holder.image,options);
		    holder.image.setScaleType(ImageView.ScaleType.CENTER_CROP);
        }else{
		    imageLoader.displayImage(data.get(position).getIcon(), holder.image,options);
		    holder.image.setScaleType(ImageView.ScaleType.FIT_CENTER);
        } 		
        return vi;
    }
}
