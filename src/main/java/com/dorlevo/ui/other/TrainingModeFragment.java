/*
 * Shows a grid of six training-mode entries with placeholder names. onCreateView inflates the
 * layout, finds the grid, attaches the click listener and then fills the adapter. This order
 * matters because setListener and setItemLists both use the grid field that initView sets. A click
 * passes its position to judgeOrder and shows a toast with that position.
 */
package com.dorlevo.ui.other;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import com.dorlevo.adapter.TrainModeAdapter;
import com.dorlevo.model.TrainModeModel;
import com.dorlevo.ui.R;
import com.dorlevo.utils.ToastUtil;

import java.util.ArrayList;

/**
 * 训练模式碎片
 */
public class TrainingModeFragment extends Fragment {

	/********** 控件引用 ****************************************************************/
	private GridView contentTrainFragGridView;
	/********** 数据引用 ****************************************************************/
	private ArrayList<TrainModeModel> tMList;// 训练模式的列表源
	/**
	 * The adapter is created on each onCreateView and gets tMList only after it is attached to the
	 * grid.
	 */
	private TrainModeAdapter mTrainModeAdapter;// 适配器

	/**
	 * 该方法中主要负责加载此碎片使用的布局文件
	 * 
	 * @param inflater
	 *            将xml布局文件实例化为view对象
	 * @param container
	 *            父容器
	 * @param savedInstanceState
	 *            保存碎片的状态,没有状态为空
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.fragment_training_mode_page, container, false);
		initView(view);
		setListener();
		setItemLists();
		return view;
	}

	/**
	 * 加载GridView转到适配器对象并更新
	 */
	private void setItemLists() {
		tMList = new ArrayList<TrainModeModel>();
		// Builds six entries, named "训练程式0" through "训练程式5" from the loop index.
		for (int i = 0; i < 6; i++) {
			TrainModeModel tModel = new TrainModeModel();
			tModel.name = "训练程式" + i;
			tMList.add(tModel);
		}
		mTrainModeAdapter = new TrainModeAdapter(getActivity());
		contentTrainFragGridView.setAdapter(mTrainModeAdapter);
		mTrainModeAdapter.setList(tMList);

	}

	/**
	 * 为GridView条目点击设置监听
	 */
	private void setListener() {
		contentTrainFragGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// position is 0-based and matches the list index, 0 to 5.
				judgeOrder(position);
				ToastUtil.showShort("第-------" + position + "个----被点击");
			}
		});
	}

	/**
	 * 判断点击第几个条目
	 * 
	 * @param position
	 *            第几个条目
	 */
	private void judgeOrder(int position) {

		// Every position falls through to default, so a click changes nothing beyond the toast
		// below.
		switch (position) {
		default:
			break;
		}

	}

	/**
	 * 视图中的控件实例化
	 * 
	 * @param view
	 *            视图
	 */
	private void initView(View view) {
		contentTrainFragGridView = (GridView) view.findViewById(R.id.contentTrainFragGridView);
	}

	/**
	 * 销毁fragment时调用
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
	}
}
