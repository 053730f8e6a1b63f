package com.zalvadex.magicstick.activity;

import android.content.Intent;
import android.database.Cursor;
import android.provider.ContactsContract;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.zalvadex.magicstick.R;
import com.zalvadex.magicstick.base.BaseActivity;
import com.zalvadex.magicstick.dao.ActionDao;
import com.zalvadex.magicstick.dto.bean.DialBean;
import com.zalvadex.magicstick.utils.AndroidUtils;
import com.zalvadex.magicstick.view.SelectNumDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * 一键拨号联系人设置：列出 MagicStick.db 中的拨号联系人，可从通讯录添加，也可删除。
 * Opened from the edit button of DialDialog, which reads the same rows through ActionDao.getDials.
 */
public class DialActivity extends BaseActivity {

    private ListView dialList;
    private TextView emptyText;
    private Button addButton;
    private List<DialBean> contacts = new ArrayList<>();
    private DialAdapter adapter;

    @Override
    protected void initData() {
        addContentView(R.layout.activity_dial);
        setTitle2("一键拨号");
        dialList = (ListView) findViewById(R.id.lv_dial);
        emptyText = (TextView) findViewById(R.id.tv_dial_empty);
        addButton = (Button) findViewById(R.id.btn_add_dial);
    }

    @Override
    protected void initViews() {
        adapter = new DialAdapter();
        dialList.setAdapter(adapter);
        dialList.setEmptyView(emptyText);
        loadContacts();
    }

    @Override
    protected void initListeners() {
        addButton.setOnClickListener(this);
    }

    /**
     * 加载联系人
     */
    private void loadContacts() {
        contacts.clear();
        contacts.addAll(ActionDao.getDials());
        adapter.notifyDataSetChanged();
    }

    private void addContact(String name, String number) {
        DialBean dialBean = new DialBean();
        dialBean.name = name;
        dialBean.number = number;
        ActionDao.insertDial(dialBean);
        loadContacts();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Request 0 is the contact picker started in onClick.
        if (requestCode == 0 && resultCode == RESULT_OK && intent != null) {
            Cursor cursorRaw = null;
            Cursor phones = null;
            try {
                //查询选择的人的信息
                cursorRaw = getContentResolver().query(intent.getData(), null, null, null, null);
                cursorRaw.moveToFirst();
                final String name = cursorRaw.getString(cursorRaw.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
                String contactId = cursorRaw.getString(cursorRaw.getColumnIndex(ContactsContract.Contacts._ID));
                cursorRaw.close();
                //查询此人的所有电话信息
                phones = getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null,
                        ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?", new String[]{contactId}, null);
                List<String> numbers = new ArrayList<String>();
                while (phones.moveToNext()) {
                    numbers.add(phones.getString(phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER)));
                }
                phones.close();
                // One number is saved at once; with several, the one picked in the dialog is saved.
                if (numbers.size() == 1) {
                    addContact(name, numbers.get(0));
                } else if (numbers.size() == 0) {
                    AndroidUtils.showToastOnUiThread("该联系人没有号码信息");
                } else {
                    SelectNumDialog dialog = new SelectNumDialog(this, numbers, new SelectNumDialog
                            .OnNumberSelectedListener() {
                        @Override
                        public void onNumberSelected(String number) {
                            addContact(name, number);
                        }
                    });
                    dialog.show();
                }
            } catch (Exception ex) {
                AndroidUtils.showToastOnUiThread("请先开启获取联系人权限");
            } finally {
                if (cursorRaw != null) {
                    cursorRaw.close();
                }
                if (phones != null) {
                    phones.close();
                }
            }
        }
    }

    @Override
    @Instrumented
    public void onClick(View v) {
        VdsAgent.onClick(this, v);
        switch (v.getId()) {
            case R.id.btn_add_dial:
                Intent pickIntent = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
                startActivityForResult(pickIntent, 0);
                break;
        }
    }

    class DialAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return contacts.size();
        }

        @Override
        public Object getItem(int i) {
            return contacts.get(i);
        }

        @Override
        public long getItemId(int i) {
            return contacts.get(i).id;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            if (view == null) {
                view = LayoutInflater.from(DialActivity.this).inflate(R.layout.item_dial_contact, viewGroup, false);
            }
            final DialBean dialBean = contacts.get(i);
            ((TextView) view.findViewById(R.id.tv_dial_name)).setText(dialBean.name);
            ((TextView) view.findViewById(R.id.tv_dial_number)).setText(dialBean.number);
            view.findViewById(R.id.tv_dial_delete).setOnClickListener(new View.OnClickListener() {
                @Override
                @Instrumented
                public void onClick(View v) {
                    VdsAgent.onClick(this, v);
                    ActionDao.deleteDial(dialBean.id);
                    loadContacts();
                }
            });
            return view;
        }
    }
}
