/*
 * Lets the user pick industry codes from a three-level catalogue in ProductIndustryConstantNew and
 * reports the result through EventBus. The left list holds top-level entries. Tapping one stores
 * its code in selectedIuCode and reloads the right list with that entry's children, and each
 * right-hand row shows that child's own children as tags in a TagView. Tag taps go to
 * tagChangeListener, which edits the shared chosenIndustries list according to chooseMode and
 * relabels the confirm button. onCreate reads the intent extras before calling setupLists, because
 * the adapters' filters and the initial positioning in refreshState read those extras. Confirming
 * posts an IndustryChooseEvent and finishes, or, for non-material fabric codes with ingredient
 * choice enabled, opens IngredientChooseActivity instead.
 */
package com.quadavik.app.industrycontrols;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.im.android.eventbus.EventBus;

import com.quadavik.AbstractBaseActivity;
import com.quadavik.R;
import com.quadavik.event.IndustryChooseEvent;
import com.quadavik.event.IndustryFinishEvent;
import com.bellatro.android.util.StringUtils;
import com.bellatro.client.android.entity.constant.IndustryUniteCodeNew;
import com.bellatro.client.android.entity.constant.ProductIndustryConstantNew;
import com.bellatro.client.android.view.TagView;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;

/**
 * 选择分类
 */
public class IndustryChooseNewActivity extends AbstractBaseActivity {

    public static final Boolean ALWAYS_TRUE = true;
    public static final Boolean ALWAYS_FALSE = false;

    /**
     * Filled by ViewUtils.inject in onCreate; setupLists needs both list views to be present.
     */
    @ViewInject(R.id.list1)
    private ListView firstListView;

    @ViewInject(R.id.list2)
    private ListView secondListView;

    /**
     * Both adapters are created in setupLists. The first-level click listener and
     * tagChangeListener call into secondLevelAdapter, so it must exist before any user
     * interaction.
     */
    private FirstLevelAdapter firstLevelAdapter;
    private SecondLevelAdapter secondLevelAdapter;

    /**
     * Code of the top-level entry whose children the second list shows. SecondLevelAdapter.reload
     * reads it, so it must be set before each reload.
     */
    String selectedIuCode;

    /** 选择的行业 */
    ArrayList<String> chosenIndustries = new ArrayList<String>();
    /** 最多选择行业数 */
    public final int maxChooseCount = 10;

    /** 是否是选择原材料 */
    private boolean isChooseIngredient;
    /** 是否允许不选择直接返回 */
    private boolean allowEmptyResult;
    /** 选择模式 */
    private int chooseMode;
    /** 未选择行业时默认定位的大类 */
    private String chooseOneCategory;
    /** 显示所有分类 */
    private boolean showEmptyData = true;
    /** 不显示的分类 */
    private String[] excludedIuCodes;
    /** 选择的原材料 */
    public String ingredientData;
    /** 选择的工艺 */
    public String craftData;

    /**
     * Adapter for the left list. It highlights the row at selectedIndex and caches its row count
     * in itemCount, which only reload updates.
     */
    public class FirstLevelAdapter extends BaseAdapter {

        /**
         * The overridden add acts as the filter. It rejects codes listed in excludedIuCodes and,
         * when showEmptyData is false, entries with no product-bearing descendants. It returns
         * false for these, so the loop in reload simply skips them. Both fields are read at add
         * time, so they must be set before the adapter is built.
         */
        final ArrayList<IndustryUniteCodeNew> items = new ArrayList<IndustryUniteCodeNew>() {
            @Override
            public boolean add(IndustryUniteCodeNew item) {
                if (excludedIuCodes != null && excludedIuCodes.length > 0 && item != null) {
                    for (String code : excludedIuCodes) {
                        if (item.iuCode.equals(code)) {
                            return false;
                        }
                    }
                }
                // 设置是否显示没有产品的数据
                if (!showEmptyData) {
                    // For a top-level entry this looks two levels down: the entry is kept only if
                    // some child has a grandchild with a nonzero productCount.
                    if (getChildrenWithProducts(item).size() > 0) {
                        return super.add(item);
                    } else {
                        return false;
                    }
                } else {
                    return super.add(item);
                }
            }
        };

        /**
         * The Context argument is not stored; rows are inflated with the enclosing activity's
         * layout inflater.
         */
        public FirstLevelAdapter(Context context) {
            super();
            reload();
        }

        public IndustryUniteCodeNew getItemAt(int i) {
            return items.get(i);
        }

        /**
         * Walks each child of the given entry and that child's own children. A child is appended
         * once for every grandchild whose productCount is not zero, so callers should rely only on
         * whether the result is empty.
         */
        public ArrayList<IndustryUniteCodeNew> getChildrenWithProducts(IndustryUniteCodeNew item) {
            ArrayList<IndustryUniteCodeNew> list = new ArrayList<IndustryUniteCodeNew>();
            IndustryUniteCodeNew[] listAll = ProductIndustryConstantNew.list(item.iuCode);
            IndustryUniteCodeNew[] tempList;
            for (IndustryUniteCodeNew obj : listAll) {
                tempList = ProductIndustryConstantNew.list(obj.iuCode);
                for (IndustryUniteCodeNew inner : tempList) {
                    if (inner.productCount != 0) {
                        list.add(obj);
                    }
                }
            }
            return list;
        }

        /**
         * Refills items from the top-level collection through the filtering add, then records the
         * resulting size. notifyDataSetChanged is not called here.
         */
        final void reload() {
            items.clear();
            for (IndustryUniteCodeNew item : ProductIndustryConstantNew.getFirstIndustryCollection()) {
                items.add(item);
            }
            itemCount = items.size();
        }

        /**
         * Row drawn as selected. It is 0 whenever no match is found, so the first row is the
         * default.
         */
        int selectedIndex;
        int itemCount;

        /**
         * Matches the first two characters of code against the top-level codes; for a code such as
         * 1203 it looks for an entry with code 12. A null or empty code, or a one-character code
         * (substring throws and the exception is swallowed), leaves selectedIndex at the 0 set
         * just before the search.
         */
        void selectByCode(String code){
            String click1Code = null;
            try{
                if(StringUtils.isNotEmpty(code)){
                    click1Code = code.substring(0, 2);
                }
            }
            catch (Exception e) {
            }

            selectedIndex = 0;
            if(StringUtils.isNotEmpty(click1Code)){
                for (int i = 0; i < items.size(); i++) {
                    if(items.get(i).iuCode.equals(click1Code)){
                        selectedIndex = i;
                        return;
                    }
                }
            }
        }

        /**
         * Same two-character lookup as selectByCode, but keyed on the first chosen code, so the
         * left list opens on the group of the earliest selection. An empty chosen list yields
         * index 0.
         */
        void selectFromChosen(){
            String click1Code = null;
            try{
                if(chosenIndustries.size()>0){
                    click1Code = chosenIndustries.get(0).substring(0, 2);
                }
            }
            catch (Exception e) {
            }

            selectedIndex = 0;
            if(StringUtils.isNotEmpty(click1Code)){
                for (int i = 0; i < items.size(); i++) {
                    if(items.get(i).iuCode.equals(click1Code)){
                        selectedIndex = i;
                        return;
                    }
                }
            }

        }

        /**
         * Returns the cached itemCount rather than items.size(), so any change to items must go
         * through reload.
         */
        @Override
        public int getCount() {
            return itemCount;
        }

        @Override
        public Object getItem(int i) {
            return items.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @SuppressLint("InflateParams")
        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            FirstLevelHolder tag;
            if (view == null) {
                tag = new FirstLevelHolder();
                view = getLayoutInflater().inflate(R.layout.item_industry_yellow_page_list1, null);
                ViewUtils.inject(tag, view);
                view.setTag(tag);
            } else {
                tag = (FirstLevelHolder) view.getTag();
            }

            // The selected row gets a white background and the industry_4 text colour, while the
            // others use app_bgcolor and industry_5. Recycled rows are repainted on every bind, so
            // the highlight follows selectedIndex after notifyDataSetChanged.
            view.setBackgroundColor(selectedIndex == i ? getResources().getColor(R.color.white) : getResources().getColor(R.color.app_bgcolor));

            tag.titleView.setText(getItemAt(i).name);
            tag.titleView.setTextColor(selectedIndex == i ? getResources().getColor(R.color.industry_4) : getResources().getColor(R.color.industry_5));

            return view;
        }

        private class FirstLevelHolder {
            @ViewInject(R.id.text)
            TextView titleView;
        }

    };

    /**
     * Adapter for the right list. Each row is a child of selectedIuCode, titled with its name, and
     * it carries a TagView of that child's own children, which are the selectable codes.
     */
    private class SecondLevelAdapter extends BaseAdapter{

        Context context;

        /**
         * Same filter as the first-level list, but here an entry is kept under showEmptyData false
         * only if one of its direct children has products.
         */
        final ArrayList<IndustryUniteCodeNew> items = new ArrayList<IndustryUniteCodeNew>() {
            @Override
            public boolean add(IndustryUniteCodeNew item) {
                if (excludedIuCodes != null && excludedIuCodes.length > 0 && item != null) {
                    for (String code : excludedIuCodes) {
                        if (item.iuCode.equals(code)) {
                            return false;
                        }
                    }
                }
                // 设置是否显示没有产品的数据
                if (!showEmptyData) {
                    if (getChildrenWithProducts(item).size() > 0) {
                        return super.add(item);
                    } else {
                        return false;
                    }
                } else {
                    return super.add(item);
                }
            }
        };

        /**
         * Set by setupLists to tagChangeListener and passed to every row's TagView in getView.
         */
        TagView.OnTagSelectListener tagListener;

        public SecondLevelAdapter(Context context) {
            super();
            this.context = context;

            reload();
        }

        public IndustryUniteCodeNew getItemAt(int i) {
            return items.get(i);
        }

        int selectedIndex;

        /**
         * Looks one level down only: returns the children of the entry whose productCount is
         * nonzero.
         */
        public ArrayList<IndustryUniteCodeNew> getChildrenWithProducts(IndustryUniteCodeNew item) {
            ArrayList<IndustryUniteCodeNew> list = new ArrayList<IndustryUniteCodeNew>();
            IndustryUniteCodeNew[] listAll = ProductIndustryConstantNew.list(item.iuCode);
            for (IndustryUniteCodeNew obj : listAll) {
                if (obj.productCount != 0) {
                    list.add(obj);
                }
            }
            return list;
        }

        /**
         * Rebuilds items from the children of selectedIuCode, then recomputes selectedIndex from
         * the chosen codes. Callers still call notifyDataSetChanged themselves.
         */
        final void reload() {
            items.clear();
            for (IndustryUniteCodeNew item : ProductIndustryConstantNew.list(selectedIuCode)) {
                items.add(item);
            }
            selectFromChosen();
        }

        /**
         * Uses the first four characters of the first chosen code, so for a chosen code 120305 it
         * looks for a second-level entry with code 1203. Short codes or an empty list leave index
         * 0. Here selectedIndex is used only for scrolling in refreshState; getView does not
         * highlight by it.
         */
        void selectFromChosen() {
            String click1Code = null;
            try {
                if (chosenIndustries.size() > 0) {
                    click1Code = chosenIndustries.get(0).substring(0, 4);
                }
            } catch (Exception e) {
            }
            selectedIndex = 0;
            if(StringUtils.isNotEmpty(click1Code)){
                for (int i = 0; i < items.size(); i++) {
                    if(items.get(i).iuCode.equals(click1Code)){
                        selectedIndex = i;
                        return;
                    }
                }
            }
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int i) {
            return getItemAt(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @SuppressLint("InflateParams")
        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            SecondLevelHolder tag;
            if (view == null) {
                tag = new SecondLevelHolder();
                view = getLayoutInflater().inflate(R.layout.item_industry_yellow_page_list2, null);
                ViewUtils.inject(tag, view);
                view.setTag(tag);
            } else {
                tag = (SecondLevelHolder) view.getTag();
            }
            IndustryUniteCodeNew item = getItemAt(i);
            tag.nameView.setText(item.name);

            ArrayList<IndustryUniteCodeNew> list = new ArrayList<IndustryUniteCodeNew>();
            list.clear();
            // Tags are the children of this row's entry. With showEmptyData false, children whose
            // productCount is 0 are left out.
            for (IndustryUniteCodeNew obj : ProductIndustryConstantNew.list(item.iuCode)) {
                // 设置是否显示没有产品的数据
                if (showEmptyData) {
                    list.add(obj);
                } else {
                    if (obj.productCount != 0) {
                        list.add(obj);
                    }
                }
            }

            // chosenIndustries is handed over on every bind, so each rebind after
            // notifyDataSetChanged gives the tag view the current selection.
            tag.tagView.addIndustryData(list, chosenIndustries, tagListener);

            return view;
        }

        private class SecondLevelHolder {
            @ViewInject(R.id.tx_title)
            TextView nameView;
            @ViewInject(R.id.business_tagview)
            TagView tagView;
        }
    };

    @Override
    protected Activity getMainActivity() {
        return this;
    }

    /**
     * 点击小标签,添加标签到已选列表 , 添加第三级标签
     */
    TagView.OnTagSelectListener tagChangeListener = new TagView.OnTagSelectListener() {

        // Each branch ends by notifying secondLevelAdapter, so the rows rebind with the updated
        // chosenIndustries. The only exception is when the cap is hit and the method returns
        // early.
        @Override
        public void onTagSelectChanged(String iuCode , boolean selected) {
            // Mode 0 is single choice. The list is emptied first, so selecting leaves exactly one
            // code and deselecting leaves none. The button shows plain OK with no count.
            if(chooseMode == 0){
                chosenIndustries.clear();

                if(selected){
                    chosenIndustries.add(iuCode);
                }else{
                    chosenIndustries.remove(iuCode);
                }
                secondLevelAdapter.notifyDataSetChanged();
                getNavigationBarHelper().navRightText.setText(R.string.text_ok);
            } else if(chooseMode == 1){
                // Mode 1 is multiple choice within one group. A new code that isSimilarIndustry
                // does not pair with the first chosen code discards the earlier picks. Because
                // this clearing happens before the cap check, switching groups always succeeds,
                // even with 10 codes chosen.
                if(chosenIndustries.size()>0 && !ProductIndustryConstantNew.isSimilarIndustry(chosenIndustries.get(0), iuCode)){
                    chosenIndustries.clear();
                }

                if(selected){
                    // Cap of maxChooseCount: with 10 codes already chosen, an 11th selection in
                    // the same group shows a toast and returns without adding the code or
                    // rebinding the list.
                    if(chosenIndustries.size()>=maxChooseCount){
                        showToast(R.string.text_max_choose_industry, Toast.LENGTH_SHORT);
                        return;
                    }else{
                        chosenIndustries.add(iuCode);
                    }
                }else{
                    chosenIndustries.remove(iuCode);
                }
                secondLevelAdapter.notifyDataSetChanged();
                if(chosenIndustries.size()>0){
                    // The label is the OK text followed by the count in parentheses; for example,
                    // three chosen codes append "(3)".
                    getNavigationBarHelper().navRightText.setText(new StringBuilder(getString(R.string.text_ok)).append("(")
                            .append(chosenIndustries.size()).append(")").toString());
                }else{
                    getNavigationBarHelper().navRightText.setText(R.string.text_ok);
                }
            }
            else{
                // Other modes apply rules by code type. A material code is single choice, yet its
                // label still carries a count, which after the clear can only be (1) or (0).
                if(ProductIndustryConstantNew.isMaterialIndustry(iuCode)) {
                    chosenIndustries.clear();

                    if(selected){
                        chosenIndustries.add(iuCode);
                    }else{
                        chosenIndustries.remove(iuCode);
                    }

                    getNavigationBarHelper().navRightText.setText(new StringBuilder(getString(R.string.text_ok)).append("(")
                            .append(chosenIndustries.size()).append(")").toString());
                    secondLevelAdapter.notifyDataSetChanged();
                }
                else if(ProductIndustryConstantNew.isFabricIndustry(iuCode)) {
                    //选择第三级标签
                    if(chosenIndustries.size()>0 && !ProductIndustryConstantNew.isFabricIndustry(chosenIndustries.get(0), iuCode)){
                        // Fabric codes allow up to maxChooseCount picks, but only within the group
                        // of the first chosen code as judged by the two-argument isFabricIndustry.
                        // A code outside that group drops the earlier picks.
                        chosenIndustries.clear();
                    }

                    if(selected){
                        if(chosenIndustries.size()>=maxChooseCount){
                            showToast(R.string.text_max_choose_industry, Toast.LENGTH_SHORT);
                            return;
                        }else{
                            chosenIndustries.add(iuCode);
                        }
                    }else{
                        chosenIndustries.remove(iuCode);
                    }

                    secondLevelAdapter.notifyDataSetChanged();
                    if(chosenIndustries.size()>0){
                        // With ingredient choice on, the label reads next step plus the count.
                        // This matches confirmClickListener, which opens IngredientChooseActivity
                        // for non-material fabric selections.
                        if(!ProductIndustryConstantNew.isFabricIndustry(chosenIndustries.get(0))) {
                            getNavigationBarHelper().navRightText.setText(R.string.text_ok);
                        }
                        else{
                            if(isChooseIngredient){
                                getNavigationBarHelper().navRightText.setText(getResources().getString(R.string.text_next_step)+"("+chosenIndustries.size()+")");
                            }else{
                                getNavigationBarHelper().navRightText.setText(getResources().getString(R.string.text_ok)+"("+chosenIndustries.size()+")");
                            }
                        }
                    }else{
                        getNavigationBarHelper().navRightText.setText(R.string.text_ok);
                    }
                }
                else{
                    // Any other code is single choice with an uncounted OK label, as in mode 0.
                    chosenIndustries.clear();

                    if(selected){
                        chosenIndustries.add(iuCode);
                    }else{
                        chosenIndustries.remove(iuCode);
                    }

                    getNavigationBarHelper().navRightText.setText(R.string.text_ok);
                    secondLevelAdapter.notifyDataSetChanged();
                }
            }
        }
    };

    /**
     * 设置列表
     */
    public void setupLists(){
        // level 1
        firstLevelAdapter = new FirstLevelAdapter(getMainActivity());

        firstListView.setAdapter(firstLevelAdapter);
        firstListView.invalidateViews();

        // Tapping a top-level row moves the highlight, switches selectedIuCode, reloads the right
        // list and scrolls it back to its top.
        firstListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                firstLevelAdapter.selectedIndex = i;
                firstLevelAdapter.notifyDataSetChanged();

                IndustryUniteCodeNew item = (IndustryUniteCodeNew) adapterView.getAdapter().getItem(i);
                selectedIuCode = item.iuCode;

                // reload also recomputes the second list's selectedIndex from the chosen codes,
                // but the scroll below goes to row 0 regardless.
                secondLevelAdapter.reload();
                secondLevelAdapter.notifyDataSetChanged();

                secondListView.setSelection(0);
                firstListView.invalidate();

            }
        });
        // level 2
        secondLevelAdapter = new SecondLevelAdapter(getMainActivity());
        // The listener must be set before the first bind, since getView passes it to each TagView.
        secondLevelAdapter.tagListener = tagChangeListener;
        secondListView.setAdapter(secondLevelAdapter);


        // refreshState needs both adapters and both list views, so it runs last.
        refreshState();

    }
    /**
     * Positions both lists on the chosen codes, or on chooseOneCategory when nothing is chosen,
     * and sets the confirm label to match the current selection.
     */
    public void refreshState(){
        firstLevelAdapter.selectFromChosen();
        // Uses the code of the highlighted top-level row, which is row 0 when nothing matched, so
        // the right list shows the first group by default.
        selectedIuCode = firstLevelAdapter.getItemAt(firstLevelAdapter.selectedIndex).iuCode;

        secondLevelAdapter.reload();
        secondLevelAdapter.notifyDataSetChanged();
        secondLevelAdapter.selectFromChosen();

        /**
         * 关键所在，更新ListView数据后，调用setSelection实现移动，否则仍然位于起点。
         */
        mHandler.post(new Runnable() {
            // The selectedIndex values are read when the runnable executes, not when it is posted.
            // A later selectByCode and reload in this same method can therefore still change where
            // both lists end up.
            @Override
            public void run() {
                firstListView.requestFocusFromTouch();
                firstListView.setSelection(firstLevelAdapter.selectedIndex);
                secondListView.requestFocusFromTouch();
                secondListView.setSelection(secondLevelAdapter.selectedIndex);
            }
        });

        // Mode 0 shows plain OK. In other modes with codes chosen, the label shows a count, such
        // as OK(2), or next step(2) when isChooseIngredient is set; a material first code gets
        // plain OK instead. With nothing chosen, the label set in onCreate stays.
        if(chooseMode==0){
            getNavigationBarHelper().navRightText.setText(getResources().getString(R.string.text_ok));
        }else{
            if(chosenIndustries.size()>0){
                if(ProductIndustryConstantNew.isMaterialIndustry(chosenIndustries.get(0))) {
                    getNavigationBarHelper().navRightText.setText(getResources().getString(R.string.text_ok));
                }
                else{
                    if(isChooseIngredient){
                        getNavigationBarHelper().navRightText.setText(getResources().getString(R.string.text_next_step)+"("+String.valueOf(chosenIndustries.size())+")");
                    }else{
                        getNavigationBarHelper().navRightText.setText(getResources().getString(R.string.text_ok)+"("+String.valueOf(chosenIndustries.size())+")");
                    }
                }
            }

        }
        // With no prior selection, the lists open on the top-level group named by the first two
        // characters of chooseOneCategory. If that value is absent or unmatched, they open on row
        // 0.
        if(chosenIndustries!=null && chosenIndustries.size()==0){
            firstLevelAdapter.selectByCode(chooseOneCategory);
            selectedIuCode = firstLevelAdapter.getItemAt(firstLevelAdapter.selectedIndex).iuCode;

            secondLevelAdapter.reload();
            secondLevelAdapter.notifyDataSetChanged();
        }
    }

    /**
     * 确认按钮点击监听
     */
    View.OnClickListener confirmClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Nothing chosen ends the screen only when allowEmptyResult is set, posting an empty
            // code and the empty list. Otherwise a toast asks for a choice and the screen stays
            // open.
            if (chosenIndustries.size() == 0) {
                // 允许空结果
                if (allowEmptyResult) {
                    EventBus.getDefault().post(new IndustryChooseEvent("", chosenIndustries));
                    finish();
                } else {
                    Toast.makeText(getMainActivity(), "请选择分类", Toast.LENGTH_SHORT).show();
                }
            } else if (chooseMode == 2) {
                if (chosenIndustries.size() > 0) {
                    // In mode 2, only the first chosen code is examined. A code that is both
                    // fabric and material returns at once. A non-material fabric code opens
                    // IngredientChooseActivity when isChooseIngredient is set, and any other code
                    // returns directly.
                    if (ProductIndustryConstantNew.isFabricIndustry(chosenIndustries.get(0))) {
                        // 如果是原材料直接返回，如果是面料类则需要选择成份
                        if(ProductIndustryConstantNew.isMaterialIndustry(chosenIndustries.get(0))){
                            EventBus.getDefault().post(new IndustryChooseEvent("", chosenIndustries));
                            finish();
                        } else {
                            if (isChooseIngredient) {
                                // 获取父分类Code，跳转选择原材料、工艺页面
                                IndustryUniteCodeNew firstIndustry = ProductIndustryConstantNew.getIndustryUniteCode(chosenIndustries.get(0));

                                // This branch does not call finish, so this screen stays beneath
                                // IngredientChooseActivity. onEventMainThread below is one path
                                // that later posts the selection and closes it.
                                Intent intent = new Intent();
                                intent.setClass(getMainActivity(), IngredientChooseActivity.class);
                                // The next screen receives the parent code of the first chosen
                                // entry, plus the ingredient and craft data taken from this
                                // screen's own intent.
                                intent.putExtra("extra_code", firstIndustry.parentIUCode);
                                intent.putExtra("extra_ingredient_data", ingredientData);
                                intent.putExtra("extra_craft_data", craftData);
                                startActivity(intent);
                            } else {
                                EventBus.getDefault().post(new IndustryChooseEvent("", chosenIndustries));
                                finish();
                            }
                        }
                    } else {
                        EventBus.getDefault().post(new IndustryChooseEvent("", chosenIndustries));
                        finish();
                    }
                }
            } else if (chooseMode == 0) {
                // Mode 0 reports its single code as the first event argument, with
                // StringUtils.EMPTY_LIST_ARRAY in place of the list. Other modes pass an empty
                // string and the full list.
                EventBus.getDefault().post(new IndustryChooseEvent(chosenIndustries.get(0), StringUtils.EMPTY_LIST_ARRAY));
                finish();
            } else {
                EventBus.getDefault().post(new IndustryChooseEvent("", chosenIndustries));
                finish();
            }
        }
    };

    /**
     * 返回空的行业结果并关闭页面
     */
    private final View.OnClickListener cancelClickListener = new View.OnClickListener() {
        // Unlike the other exits, this one returns through setResult with RESULT_OK and an empty
        // result_industry_string extra, rather than posting an event.
        @Override
        public void onClick(View v) {
            Intent intent = new Intent();
            intent.putExtra("result_industry_string", "");
            setResult(Activity.RESULT_OK, intent);
            finish();
        }
    };

    @Override
    protected int getActivityFinishAminationAction() {
        // Tells the base activity to close this screen with the slide-down animation.
        return ACTIVITY_FINISH_WAY_IS_SLIDE_DOWN_OUT;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout is set before super.onCreate, so the base class already has the content view
        // when its own onCreate runs.
        setContentView(R.layout.industry_choose);
        super.onCreate(savedInstanceState);

        // Fills the @ViewInject list fields, which setupLists below needs to be non-null.
        ViewUtils.inject(this);

        // Extras default to mode 0, no ingredient step, no empty result and showing empty data.
        // chosenIndustries is replaced by the list passed in the intent.
        chooseMode = getIntent().getIntExtra("extra_choose_mode", 0);
        chosenIndustries = getIntent().getStringArrayListExtra("extra_industry_list");
        isChooseIngredient = getIntent().getBooleanExtra("extra_is_choose_ingredient", false);
        allowEmptyResult = getIntent().getBooleanExtra("extra_choose_empty", false);
        chooseOneCategory = getIntent().getStringExtra("extra_choose_one_category");
        // showEmptyData must be read before setupLists, because the adapters' add filters consult
        // it while their constructors load the lists.
        showEmptyData = getIntent().getBooleanExtra("extra_is_show_empty_data", true);
        ingredientData = getIntent().getStringExtra("extra_ingredient_data");
        craftData = getIntent().getStringExtra("extra_craft_data");

        // 设置标题
        getNavigationBarHelper().titleLabel.setText(R.string.text_industry_title);

        getNavigationBarHelper().showBackButton();
        getNavigationBarHelper().navLeft.setVisibility(View.VISIBLE);
        getNavigationBarHelper().navRightText.setVisibility(View.VISIBLE);
        getNavigationBarHelper().navRightText.setText(R.string.text_ok);
        // The right-hand navigation text serves as the confirm button; tagChangeListener and
        // refreshState rewrite its label.
        getNavigationBarHelper().navRightText.setOnClickListener(confirmClickListener);
        setupLists();

    }

    /**
     * 收到结束事件时返回当前选择并关闭页面
     */
    public void onEventMainThread(IndustryFinishEvent event) {
        // By the EventBus naming convention, this handler runs on the main thread when this
        // activity is registered and an IndustryFinishEvent is posted. It sends the current
        // selection with an empty code and closes the screen.
        if (event != null) {
            EventBus.getDefault().post(new IndustryChooseEvent("", chosenIndustries));
            finish();
        }
    }
}
