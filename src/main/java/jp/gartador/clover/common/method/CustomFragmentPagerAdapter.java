/*
 * Supplies ViewPager pages from a list of integer ids added with add. Each page is a new
 * CustomPageFragment that gets its id under the "filename" argument. getItemPosition always
 * answers POSITION_NONE, so notifyDataSetChanged makes the pager rebuild every page instead of
 * keeping old ones. destroyItem detaches a page through the base class and also removes its
 * fragment, and destroyAllItem applies that to every position. replace swaps a fragment under the
 * tag name format the base adapter uses, so setPagerId must first be given the pager's view id.
 */
package jp.gartador.clover.common.method;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;

import java.util.ArrayList;

import jp.gartador.clover.common.fragment.CustomPageFragment;

/**
 * Fragment Adapter
 *
 */
public class CustomFragmentPagerAdapter extends FragmentPagerAdapter {
	/** Pager ID	.	*/
	private int _pagerId;
	/** Fragment Manager	.	*/
	private FragmentManager _fm;
	/** Fragment Transaction	.	*/
	private FragmentTransaction _ft;
	/** List	.	*/
	private ArrayList<Integer> mList;

	/**
	 * Constuctor
	 *
	 * @param fm
	 */
	public CustomFragmentPagerAdapter( FragmentManager fm ) {
		super( fm );
		_fm = fm;
		// The order of ids added here is the page order, and its size is the page count.
		mList = new ArrayList<Integer>();
	}

	public void setPagerId( int pagerId ) {
		_pagerId = pagerId;
	}

	public void add( int image ) {
		mList.add( image );
	}

	public void destroyAllItem( ViewPager container ) {
		// instantiateItem fetches or re-creates the fragment for each position so it can be
		// destroyed; an exception at one position is swallowed and the loop moves on to the next.
		for( int i = 0; i < getCount(); ++i ) {
			try {
				Object obj = instantiateItem( container, i );
				if( obj != null ) {
					destroyItem( container, i, obj );
				}
			} catch( Exception e ) {
			}
		}
	}

	/**
	 * destroyItem
	 *
	 */
	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		super.destroyItem(container, position, object);
		// Beyond the base class detach, the fragment is removed in a separate transaction on its
		// own FragmentManager.
		if( position <= getCount() ) {
			Fragment f = (Fragment) object;
			FragmentManager manager = f.getFragmentManager();
            FragmentTransaction trans = manager.beginTransaction();
            trans.remove(f);
            trans.commit();
		}
	}

	/**
	 * ページ数を返します。
	 *
	 */
	@Override
    public int getCount() {
        return mList.size();
    }

    /**
     * 指定したポジションのフラグメントを作成し、設定し、返します。
     *
     */
    @Override
    public Fragment getItem(int position) {
    	// The id at position becomes the page's "filename" argument; a position outside the list
    	// throws.
    	int image = mList.get( position );
		// 引数をセットします。
		Bundle bundle = new Bundle();
		bundle.putInt( "filename", image );
		// フラグメント用インスタンスを作成します。
		CustomPageFragment fragment = new CustomPageFragment();
		// フラグメントに引数を設定します。
		fragment.setArguments( bundle );
		return fragment;
    }

    /**
     *  position に相当した Fragment を 新しい newFragment へ切り替える。
     */

    public void replace(
		int position,
		Fragment newFragment
	) {
        // The tag is built from the pager id and position so the new fragment takes the name the
        // base adapter would look up for that page.
        String name = makeFragmentName( _pagerId, position );
        if( _ft == null ) _ft = _fm.beginTransaction();
        _ft.replace( _pagerId, newFragment, name );
        _ft.commit();
        // A committed transaction cannot be reused, so the field is cleared and the next replace
        // opens a new one.
        _ft = null;
    }

	/**
	 * make fragment name
	 * @param viewId
	 * @param index
	 * @return
	 */
    private static String makeFragmentName( int viewId, int index ) {
        return "android:switcher:" + viewId + ":" + index;
    }

	public void setOnCommonFragmentCallbackListener( Context context ) {
		
    }

    @Override
    public int getItemPosition(Object object) {
        // Reporting every item as gone makes the pager destroy and re-create pages on each data
        // change.
        return POSITION_NONE;
    }
}
