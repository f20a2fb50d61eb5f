/*
 * Shows a grid of picture thumbnails backed by a DataAdapter of PicItem entries, each pairing a
 * loadable value with a file. The attribute constructor inflates the layout, sets the column count
 * and builds the adapter, seeding it with the shared placeholder. addItem, putItem and deleteItem
 * then reshape the list, while the bind code decides what each tap does. An entry whose file
 * exists opens the image viewer and can be cropped; any other entry forwards taps to the
 * CustomClickCallback.
 */
package melratra;

import adapters.DataAdapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.fensatra.light.R;
import com.fensatra.t1fxzyb.activity.ImageDetail;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import utils.CommonUtils;

/**
 * API：
 * {@link MelraTra#setShownEdit(boolean)} 是否显示编辑按钮
 * {@link MelraTra#addItem(PicItem)} 添加item
 * {@link MelraTra#putItem(int, PicItem) 指定位置添加item}
 * {@link MelraTra#deleteItem(int)} 删除item
 * {@link MelraTra#setCustomClickCallBack(CustomClickCallback) slot点击事件}
 */
public class MelraTra extends LinearLayout {
    /**
     * Cap on adapter entries, placeholders included, checked before addItem and putItem append.
     */
    private int maxCounts =10;
    private TextView addImageView;
    private DataAdapter<PicItem> adapter;
    private CustomClickCallback customClickCallback;
    /**
     * One shared instance is inserted wherever a fresh slot is wanted, so the same object can
     * appear more than once.
     */
    public static final PicItem placeholder =
            new PicItem<>(R.drawable.ic_add_black_24dp, new File(""));
    /**
     * value is what Glide loads for the thumbnail. file decides the slot's behaviour, and it is
     * also deleted, cropped in place and listed for the viewer.
     */
    public static class PicItem<T> {
        final T value;
        final File file;
        public PicItem(T value, File file) {
            this.value = value;
            this.file = file;
        }
        public File getFile() {
            return file;
        }
        public T getValue() {
            return value;
        }
    }
    public List<PicItem> getListData() {
        return adapter.getItems();
    }

    public int getMaxCounts() {
        return maxCounts;
    }

    public void setCustomClickCallBack(CustomClickCallback callBack) {
        this.customClickCallback = callBack;
    }

    public void setMaxCounts(int maxCounts) {
        this.maxCounts = maxCounts;
    }

    public void setShownEdit(boolean shown) {
        shownEdit = shown;
    }

    /**
     * Only when the file is deleted is the placeholder put back at the same index, which keeps
     * later positions and the count unchanged. Otherwise the list just shrinks by one.
     */
    public void deleteItem(int position) {
        PicItem picItem = adapter.removeAt(position);
        if (picItem != null && picItem.getFile().delete()) {
            adapter.insert(position, placeholder);
        }
    }

    private boolean shownEdit;
    public MelraTra(Context context) {
        super(context);
    }

    public MelraTra(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Styleable index 1 holds the edit flag (default false), and index 0 holds the column
        // count (default 4).
        TypedArray a = getResources().obtainAttributes(attrs, com.fensatra.light.R.styleable.MelraTra);
        setShownEdit(a.getBoolean(1, false));
        int grid_col = a.getInteger(0, 4);
        // attachToRoot is true, so add_img can be found on this view below.
        ScallerGridView pic_gridview = (ScallerGridView) LayoutInflater.from(context).inflate(R.layout.melratra, this, true).findViewById(R.id.pic_gridview);
        pic_gridview.setNumColumns(grid_col);
        addImageView = findViewById(R.id.add_img);
        adapter = new DataAdapter<PicItem>(context) {
            // A quarter of the screen width whatever the column count, e.g. 270 px on a 1080 px
            // screen.
            private int thumbSize = context.getResources().getDisplayMetrics().widthPixels / 4;
            @Override
            public int getLayoutId() {
                return R.layout.reprot_img_item;
            }

            @Override
            public void bindHolder(ViewHolder holder, final int position) {
                PicItem data = (PicItem) getItem(position);
                if (data == null)
                    return;
                ImageView iv = (ImageView) holder.findView(R.id.pic);
                ImageView delBtn = (ImageView) holder.findView(R.id.delImage);
                ImageView crop = (ImageView) holder.findView(R.id.crop);
                ViewGroup.LayoutParams layoutParams = iv.getLayoutParams();
                layoutParams.width = thumbSize;
                layoutParams.height = thumbSize;
                iv.setLayoutParams(layoutParams);
                // Both caches are off, so a file rewritten at the same path, as the crop output
                // is, shows its new content on the next bind.
                RequestBuilder builder = com.bumptech.glide.Glide.with(context).load(data.value)
                        .apply(new com.bumptech.glide.request.RequestOptions().placeholder(R.drawable.ic_add_black_24dp)
                        .error(R.drawable.ic_add_black_24dp)
                        .diskCacheStrategy(DiskCacheStrategy.NONE)
                        .skipMemoryCache(true));
                builder.transition(DrawableTransitionOptions.withCrossFade());
                builder.into(iv);
                // Item views are reused, so the listener and delete button are reset on every bind
                // before the branch below sets them again.
                iv.setOnClickListener(null);
                delBtn.setVisibility(VISIBLE);
                delBtn.setOnClickListener(view -> deleteItem(position));
                crop.setVisibility((shownEdit && data.file.exists()) ? VISIBLE : GONE);
                // A tap here goes to the host callback. The delete button is hidden but keeps its
                // space.
                if (!data.file.exists()) {
                    iv.setOnClickListener(view -> {
                        if (customClickCallback != null)
                            customClickCallback.onSlotClick(position);
                    });
                    delBtn.setVisibility(INVISIBLE);
                } else {
                    iv.setOnClickListener(view -> {
                        Intent intent = new Intent(context, ImageDetail.class);
                        // The viewer gets only the paths of files that exist, together with the
                        // tapped item's index in that path list as "current".
                        List<String> paths = new ArrayList<>();
                        List<PicItem> items = getItems();
                        int current = 0;
                        for (int i = 0; i < items.size(); i++) {
                            PicItem item = items.get(i);
                            if (item.file.exists()) {
                                // e.g. items [A exists, P missing, B exists] with B tapped at
                                // position 2 give paths [A, B] and current 1.
                                if (i == position)
                                    current = paths.size();
                                paths.add(item.file.getAbsolutePath());
                            }
                        }
                        intent.putExtra("urlPaths", paths.toArray(new String[]{}));
                        intent.putExtra("current", current);
                        intent.putExtra("skipCache", true);
                        context.startActivity(intent);
                    });
                    crop.setOnClickListener(view -> {
                        // Asks a system editor for a 1:1 crop, written as JPEG back to the file of
                        // the entry now at this position instead of being returned as data.
                        Intent intent = new Intent("android.intent.action.EDIT");
                        intent.setDataAndType(Uri.fromFile(data.file), "image/*");
                        intent.putExtra("crop", true);
                        intent.putExtra("scale", true);
                        intent.putExtra("aspectX", 1);
                        intent.putExtra("aspectY", 1);
                        intent.putExtra("return-data", false);
                        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
                        intent.putExtra("noFaceDetection", true);
                        intent.putExtra("output", ((PicItem) getItems().get(position)).file.getAbsolutePath());
                        Intent wrapperIntent = Intent.createChooser(intent, "请选择");
                        if (wrapperIntent != null && view.getContext() instanceof Activity) {
                            // The request code comes from the name before the last dot; a leading
                            // dot keeps the name whole. That name goes through CommonUtils.toInt
                            // and bit 0x200 is set, so if toInt gives 7 for "7.jpg" the code is
                            // 519. It is only started from an Activity context.
                            String fileName = data.file.getName();
                            int index = fileName.lastIndexOf('.');
                            fileName = index > 0 ? fileName.substring(0, index) : fileName;
                            ((Activity) view.getContext()).startActivityForResult(wrapperIntent, CommonUtils.toInt(fileName) | 0x200);
                        }
                    });
                }
            }
        };
        pic_gridview.setAdapter(adapter);
        adapter.add(placeholder);
        a.recycle();
    }
    /**
     * add_img is hidden even when the list is full. With maxCounts 10 and ten entries, the item is
     * dropped.
     */
    public void addItem(PicItem item) {
        addImageView.setVisibility(View.GONE);
        if (adapter.getCount() < maxCounts)
            adapter.add(item);
    }

    /**
     * Falls back to addItem's capped append when replaceItem returns false. If the list is then
     * under maxCounts and every entry's file exists, the placeholder is appended.
     */
    public void putItem(int position, PicItem item) {
        addImageView.setVisibility(View.GONE);
        if (!adapter.replaceItem(item, position))
            addItem(item);
        if (adapter.getCount() < maxCounts) {
            boolean allExists = true;
            for (PicItem picItem : adapter.getItems())
                allExists &= picItem.file.exists();
            if (allExists)
                adapter.add(placeholder);
        }
    }

    /**
     * Needed when files change on disk without the list changing, because binding rereads
     * file.exists() and reloads images.
     */
    public void refresh() {
        adapter.notifyDataSetChanged();
    }
}
