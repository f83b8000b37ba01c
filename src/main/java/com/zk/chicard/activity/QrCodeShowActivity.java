/*
 * Shows the signed-in user's QR code: initData encodes the cached profile's QR content into a 400
 * by 400 bitmap, draws a logo over it and puts the result in the image view, and onCreate uses the
 * profile name as the title. Both read the first result entry from the cache; when the cache
 * returns null the image stays empty and the title is "".
 */
package com.zk.chicard.activity;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.widget.ImageView;

import com.zk.chicard.R;
import com.zk.chicard.dto.base.BasePageResDto;
import com.zk.chicard.dto.index.PersonalUserInfoDto;
import com.zk.chicard.utils.CacheManager;
import com.zk.chicard.utils.PublicTools;

/**
 * 二维码生成界面
 *
 */
public class QrCodeShowActivity extends BaseActivity {
	private ImageView qrcodeImageView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initViews();
		initData();
		initListeners();
		BasePageResDto<PersonalUserInfoDto> resDto = CacheManager.getPersonalUserInfoDto(QrCodeShowActivity.this);
		String title = "";
		if (resDto != null) {
			PersonalUserInfoDto personalUserInfoDto = resDto.getResult().get(0);
			title = personalUserInfoDto.getName();
		}
		
		super.initBase(this, title);
	}

	@Override
	protected void initViews() {
		// The layout is set here, so findViewById below works only because initViews runs first.
		setContentView(R.layout.activity_qrcodeshow);
		qrcodeImageView = (ImageView) findViewById(R.id.qrcodeshow_imageView);
	}

	@Override
	protected void initData() {
		BasePageResDto<PersonalUserInfoDto> resDto = CacheManager.getPersonalUserInfoDto(QrCodeShowActivity.this);
		if (resDto != null) {
			PersonalUserInfoDto personalUserInfoDto = resDto.getResult().get(0);
			// 生成二维码并加上logo
			Bitmap image = PublicTools.qrEncode(personalUserInfoDto.getQrcodeContent(), 400, 400);
			Bitmap logo = BitmapFactory.decodeResource(getResources(),
					R.drawable.project_qrcode);
			Bitmap bitmap = PublicTools.addLogo(image, logo);
			qrcodeImageView.setImageBitmap(bitmap);
		}
	}

	@Override
	protected void initListeners() {
	}
}
