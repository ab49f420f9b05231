/*
 * Lists the entries of a file browser. A row shows either a directory name with a folder icon, or
 * a file's name, size, modification date and a type icon. Rows are inflated once from file_item,
 * with their views cached in a ViewHolder tag. Icons come from a type code from 0 to 6, and code 2
 * goes through the shared BitmapLoader's cache. showImage later asks the same loader to build
 * thumbnails for code-2 entries in a range of positions, passing the adapter's Handler along. The
 * list starts empty and is replaced through setFileBeans.
 */
package com.android.nuonuo.gui.adapter;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.nuonuo.R;
import com.android.nuonuo.comm.Method;
import com.android.nuonuo.gui.bean.FileBean;
import com.android.nuonuo.http.BitmapLoader;

import java.util.ArrayList;
import java.util.List;

public class FileAdapter extends BaseAdapter
{
    protected static final int UPDATE_IMAGE = 0x000;
    private Context context;
    private List<FileBean> fileBeans = new ArrayList<FileBean>();
    private ListView listView;
    /**
     * Fetched once from BitmapLoader with the activity, and used both for row icons and in
     * showImage.
     */
    private BitmapLoader bitmapThumbnail;

    public FileAdapter(Activity context, ListView listView)
    {
        this.context = context;
        this.listView = listView;
        this.bitmapThumbnail = BitmapLoader.getBitmapLoader(context);
    }

    @Override
    public int getCount()
    {
        return fileBeans.size();
    }

    @Override
    public Object getItem(int position)
    {
        return fileBeans.get(position);
    }

    @Override
    public long getItemId(int position)
    {
        return position;
    }

    @Override
    public View getView(int position, View v, ViewGroup viewGroup)
    {
        // 初始化视图
        ViewHolder holder = null;
        if (v == null)
        {
            v = LayoutInflater.from(context).inflate(R.layout.file_item, null);
            holder = new ViewHolder();
            holder.setFileNameText((TextView) v.findViewById(R.id.file_name_text));
            holder.setFileSizeText((TextView) v.findViewById(R.id.file_size_text));
            holder.setFileModifyDateText((TextView) v.findViewById(R.id.file_modify_date_text));
            holder.setDirNameText((TextView) v.findViewById(R.id.dir_name_text));
            holder.setFileIconImage((ImageView) v.findViewById(R.id.file_icon));
            v.setTag(holder);
        }
        else
        {
            holder = (ViewHolder) v.getTag();
        }
        FileBean fileBean = fileBeans.get(position);
        // Directories hide the three file fields and show only dirNameText, with the folder icon.
        if (fileBean.isDir())
        {
            holder.getFileNameText().setVisibility(View.GONE);
            holder.getFileSizeText().setVisibility(View.GONE);
            holder.getFileModifyDateText().setVisibility(View.GONE);
            holder.getDirNameText().setVisibility(View.VISIBLE);
            holder.getFileIconImage().setImageResource(R.drawable.fdr);
            holder.getDirNameText().setText(fileBean.getFileName());
        }
        else if (fileBean.isFile())
        {
            // Files undo every visibility the directory branch sets, since a recycled row may last
            // have shown a directory.
            holder.getFileNameText().setVisibility(View.VISIBLE);
            holder.getFileSizeText().setVisibility(View.VISIBLE);
            holder.getFileModifyDateText().setVisibility(View.VISIBLE);
            holder.getDirNameText().setVisibility(View.GONE);
            holder.getFileNameText().setText(fileBean.getFileName());
            holder.getFileSizeText().setText(Method.setFileSize(fileBean.getFileSize()));
            setFileType(fileBean, holder.getFileIconImage());
        }
        // Runs for every row, so directories also get a date set on a hidden view. An entry that
        // is neither a directory nor a file keeps the visibilities and icon the recycled row last
        // had.
        holder.getFileModifyDateText().setText(fileBean.getLastModifyDate());
        return v;
    }

    // 根据文件类型适配图片
    private void setFileType(FileBean fileBean, ImageView fileIconImage)
    {
        // Codes 0, 1 and 3 to 6 set a fixed drawable. Code 2 passes the view, the absolute path
        // and R.drawable.fdd to the loader's cache lookup. Any other code leaves the icon as it
        // was.
        int fileType = fileBean.getFileType();
        switch (fileType)
        {
            case 0:
                fileIconImage.setImageResource(R.drawable.fdc);
                break;
            case 1:
                fileIconImage.setImageResource(R.drawable.fch);
                break;
            case 2:
                bitmapThumbnail.getBitmapFromCache(fileIconImage, fileBean.getFileAbsolutePath(),
                        R.drawable.fdd);
                break;
            case 3:
                fileIconImage.setImageResource(R.drawable.fcv);
                break;
            case 4:
                fileIconImage.setImageResource(R.drawable.fcf);
                break;
            case 5:
                fileIconImage.setImageResource(R.drawable.fdw);
                break;
            case 6:
                fileIconImage.setImageResource(R.drawable.fco);
                break;
            default:
                break;
        }
    }

    // 显示缩略图
    public void showImage(int begin, int end)
    {
        // The second argument acts as a count, not an end index: begin 10 and end 5 visit
        // positions 10 to 14. Every index visited must exist in the list, since get is called on
        // each one.
        for (int i = begin; i < begin + end; i++)
        {
            FileBean fb = fileBeans.get(i);
            if (fb != null && fb.getFileType() == 2)
            { // 将所有的图片都显示一下
                ImageView iv = (ImageView) listView.findViewWithTag(fb.getFileAbsolutePath());
                bitmapThumbnail.getFileThumbnail(fb.getFileAbsolutePath(), iv, handler);
            }
        }
    }

    /**
     * Built along with the adapter, so it belongs to the Looper of the thread that constructs it;
     * showImage hands it to every thumbnail request.
     */
    private Handler handler = new Handler();

    public List<FileBean> getFileBeans()
    {
        return fileBeans;
    }

    public void setFileBeans(List<FileBean> fileBeans)
    {
        // Swaps the list by reference; getView and showImage use the new list from their next
        // call.
        this.fileBeans = fileBeans;
    }

    class ViewHolder
    {
        private TextView fileNameText;
        private ImageView fileIconImage;
        private TextView fileSizeText;
        private TextView fileModifyDateText;
        private TextView dirNameText;

        public TextView getFileNameText()
        {
            return fileNameText;
        }

        public void setFileNameText(TextView fileNameText)
        {
            this.fileNameText = fileNameText;
        }

        public ImageView getFileIconImage()
        {
            return fileIconImage;
        }

        public void setFileIconImage(ImageView fileIconImage)
        {
            this.fileIconImage = fileIconImage;
        }

        public TextView getFileSizeText()
        {
            return fileSizeText;
        }

        public void setFileSizeText(TextView fileSizeText)
        {
            this.fileSizeText = fileSizeText;
        }

        public TextView getFileModifyDateText()
        {
            return fileModifyDateText;
        }

        public void setFileModifyDateText(TextView fileModifyDateText)
        {
            this.fileModifyDateText = fileModifyDateText;
        }

        public TextView getDirNameText()
        {
            return dirNameText;
        }

        public void setDirNameText(TextView dirNameText)
        {
            this.dirNameText = dirNameText;
        }
    }

}
