/*
 * Backs the attachment list: each row shows an icon chosen by file extension, the name, a
 * formatted size and a downloaded marker. A tap either opens the local copy with a viewer picked
 * by MIME type, or starts a DownloadUtils download. Both paths use the same id_name file name,
 * with the local copy looked up under Constant.DOWNLOADPATH.
 */
package com.zk.chicard.adapter;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.zk.chicard.R;
import com.zk.chicard.adapter.vo.AttachmentVo;
import com.zk.chicard.constant.Constant;
import com.zk.chicard.enums.FileTypeEnum;
import com.zk.chicard.utils.DownloadUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 活动附件列表：点击未下载的附件开始下载，点击已下载的附件用其他应用打开
 */
public class AttachmentAdapter extends BaseAdapter {

	private Context context;
	private LayoutInflater layoutInflater;
	private List<AttachmentVo> data = new ArrayList<AttachmentVo>();

	/**
	 * @param context 须为 ActAttachmentActivity，下载完成后回调它
	 */
	public AttachmentAdapter(Context context) {
		this.context = context;
		layoutInflater = LayoutInflater.from(context);
	}

	public void setData(List<AttachmentVo> data) {
		this.data = data;
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Object getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = layoutInflater.inflate(R.layout.listitem_attachment, parent, false);
			holder = new ViewHolder();
			holder.icon = (ImageView) convertView.findViewById(R.id.icon);
			holder.name = (TextView) convertView.findViewById(R.id.name);
			holder.size = (TextView) convertView.findViewById(R.id.size);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		final AttachmentVo vo = data.get(position);
		// getExtension returns the text after the last dot, or an empty string when there is none,
		// and that is the lookup key.
		holder.icon.setImageResource(FileTypeEnum.getValue(getExtension(vo.getName())));
		holder.name.setText(vo.getName());
		// Example: a downloaded 1536-byte file shows as 1.5KB followed by the downloaded marker.
		holder.size.setText(formatSize(vo.getSize()) + (vo.isDownloaded() ? "  已下载" : ""));
		// Set again on every bind, so a recycled row acts on its current item rather than the one
		// it first showed.
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Prefixing the id keeps attachments with the same name apart.
				String fileName = vo.getId() + "_" + vo.getName();
				if (vo.isDownloaded()) {
					openFile(new File(Constant.DOWNLOADPATH + fileName));
				} else {
					new DownloadUtils(context, vo.getUrl(), fileName).download();
				}
			}
		});
		return convertView;
	}

	/**
	 * 按扩展名的 MIME 类型打开文件
	 */
	private void openFile(File file) {
		String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(
				getExtension(file.getName()).toLowerCase());
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(file), mimeType == null ? "*/*" : mimeType);
		try {
			context.startActivity(intent);
		} catch (ActivityNotFoundException e) {
			// Shown instead of crashing when no installed app handles the type.
			Toast.makeText(context, "没有可以打开此文件的应用", Toast.LENGTH_SHORT).show();
		}
	}

	private static String getExtension(String name) {
		// lastIndexOf takes only the final part: report.tar.gz gives gz, a name with no dot gives
		// an empty string, and a trailing dot also gives an empty string.
		int dot = name.lastIndexOf('.');
		return dot < 0 ? "" : name.substring(dot + 1);
	}

	/**
	 * 字节数转成 B、KB、MB
	 */
	private static String formatSize(long size) {
		// Steps of 1024: 1023 gives 1023B, 1536 gives 1.5KB, and 1048576 gives 1.0MB. Every value
		// from 1 MB upward uses MB.
		if (size < 1024) {
			return size + "B";
		} else if (size < 1024 * 1024) {
			return String.format("%.1fKB", size / 1024f);
		}
		return String.format("%.1fMB", size / (1024f * 1024f));
	}

	class ViewHolder {
		ImageView icon;
		TextView name;
		TextView size;
	}
}
