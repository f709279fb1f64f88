/*
 * Shows a paged gallery of images. The intent's "urls" list supplies the pages, and each page is
 * an ImageView that is created when the pager asks for it and filled by the image loader with the
 * topic options. The pager opens on the page whose address equals the "url" extra.
 */
package com.dorrerel.gamecenter.activity;

import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.dorrerel.gamecenter.R;
import com.dorrerel.gamecenter.logic.DisplayOptions;

import java.util.ArrayList;

/**
 * 截图浏览: the screenshots of an app ("urls"), paged, opened on the tapped one ("url").
 */
public class ImageGalleryActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_image_gallery);
		final ArrayList<String> urls = getIntent().getStringArrayListExtra("urls");
		ViewPager pager = (ViewPager) findViewById(R.id.img_gallery);
		pager.setAdapter(new PagerAdapter() {
			@Override
			public int getCount() {
				return urls.size();
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				// instantiateItem returns the ImageView itself as the page key, so an identity
				// check finds the matching view.
				return view == object;
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				ImageView image = new ImageView(ImageGalleryActivity.this);
				ImageLoader.getInstance().displayImage(urls.get(position), image,
						DisplayOptions.optionsTopic);
				container.addView(image);
				return image;
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				container.removeView((View) object);
			}
		});
		// If "url" is not in the list, indexOf gives -1, and ViewPager treats a negative item as
		// the first page.
		pager.setCurrentItem(urls.indexOf(getIntent().getStringExtra("url")));
	}
}
