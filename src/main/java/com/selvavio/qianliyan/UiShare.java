/*
 * Lists the phone's contacts and sends an invitation SMS to the one tapped, then asks the server
 * for a reward once a message has gone out. onCreate queries the contacts twice: getContacts
 * builds "姓名：name，电话号码：numbers" strings and getUserList builds the row labels. A tap's position is
 * used as an index into contactList. sendSmsAction parses that string into the contactName and
 * contactNumber fields and checks nameList so a name already messaged in this activity is skipped.
 * sendSms appends the name after handing the text to SmsManager, and task 1063's result arrives in
 * onTaskComplete.
 */
package com.selvavio.qianliyan;

import android.app.PendingIntent;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.telephony.SmsManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.selvavio.base.BaseMessage;
import com.selvavio.base.BaseUiAuth;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 *
 * 说明：好友邀请
 *
 */
public class UiShare extends BaseUiAuth{

    private String mToast;
    /**
     * Read from the "fromUi" extra in onCreate; onKeyDown compares it with "0" to pick the screen
     * that back leads to.
     */
    private String fromUi;
    private Bundle bundleDatas;
    private LinearLayout logLayout;
    private ListView mContactsListView;
    private SmsManager smsManager;
    private String contactString;
    private Integer startPosition;
    private Integer endPosition;
    private String contactNumber;
    private String contactName;
    /**
     * Comma-terminated names of contacts that got an SMS during this activity; sendSms appends to
     * it and isExisted searches it.
     */
    private String nameList;
    private String smsContent;
    /**
     * contactList holds the strings that sendSmsAction parses and userList the labels shown; both
     * are filled in cursor order from the same contacts URI.
     */
    private String[] contactList;
    private String[] userList;
    private String[] numberList;
    private PendingIntent mPI;
    /**
     * Actions of the broadcasts that sendSms wraps in PendingIntents for the sent and delivered
     * callbacks of every message part.
     */
    public static String SMS_SEND_ACTIOIN = "SMS_SEND_ACTIOIN";
    public static String SMS_DELIVERED_ACTION = "SMS_DELIVERED_ACTION";
    private ArrayAdapter<String> contactAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ui_share);
        bundleDatas = getIntent().getExtras();
        fromUi = bundleDatas.getString("fromUi");

        logLayout = (LinearLayout)findViewById(R.id.log);
        mContactsListView = (ListView) findViewById(R.id.lv_contacts);
        smsManager = SmsManager.getDefault();
        contactList = getContacts();
        userList = getUserList();

        // An empty userList means the contacts query returned no rows; the list gets no adapter
        // and only a toast is shown.
        if(userList.length > 0) {
            // The log area is hidden once there are contacts to list.
            logLayout.setVisibility(View.GONE);
            mToast = getString(R.string.share_sms);
            toast(mToast);
            contactAdapter = new ArrayAdapter<String>(this, R.layout.tpl_list_contact, userList);
            mContactsListView.setAdapter(contactAdapter);
            mContactsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
                    // The position comes from the userList-backed adapter and indexes the parallel
                    // contactList entry.
                    contactString = contactList[pos];
                    sendSmsAction(contactString);
                }
            });
        }else{
            mToast = getString(R.string.share_yichang);
            toast(mToast);
        }
    }

    private void sendSmsAction(String contact) {
        // The name lies between the "姓名：" label, which is 3 characters long (hence the +3), and
        // the first full-width comma; for example "姓名：Li，电话号码：138,139" gives contactName "Li".
        startPosition = contact.indexOf("姓名：");
        startPosition += 3;
        endPosition = contact.indexOf("，");
        contactName = contact.substring(startPosition,endPosition);
        // The numbers are everything after "电话号码：" (5 characters); the example above gives
        // "138,139", and a contact with no phone gives an empty string.
        startPosition = contact.indexOf("电话号码：");
        startPosition = (startPosition+5);
        contactNumber = contact.substring(startPosition);
        // Checked before any send, so a name already in nameList only gets a toast and no second
        // SMS.
        if(isExisted(contactName)){
            mToast = "已经给"+contactName+"发出过邀请了！";
            toast(mToast);
        }else if (contactNumber.length() > 0) {
            Integer p = contactNumber.indexOf(",");
            // An ASCII comma means several numbers. Each valid number gets an SMS, and the reward
            // request is sent once if at least one SMS went out (sendSms then records the name).
            if(p>0){
                Boolean isShared = false;
                numberList = contactNumber.split(",");
                for(String number: numberList){
                    // Invalid entries are skipped without a message; the share_invite toast
                    // appears only when none of the numbers passes.
                    if(isPhoneNumberValid(number)){
                        sendSms(number);
                        isShared = true;
                    }
                }
                if(isShared){
                    if(isExisted(contactName)) doTaskAsync(1063, "/customer/upIntegration");
                }else{
                    mToast = getString(R.string.share_invite);
                    toast(mToast);
                }
            }else {
                // A single number must pass isPhoneNumberValid, otherwise nothing is sent and the
                // share_invite toast is shown.
                if(isPhoneNumberValid(contactNumber)){
                    sendSms(contactNumber);
                    if(isExisted(contactName)) doTaskAsync(1063, "/customer/upIntegration");
                }else{
                    mToast = getString(R.string.share_invite);
                    toast(mToast);
                }
            }
        }else{
            mToast = getString(R.string.share_invite);
            toast(mToast);
        }
    }
    /**
     * Matches by substring within the comma-joined nameList, so true whenever name occurs anywhere
     * in the recorded text; before the first send nameList is null and the result is false.
     */
    public boolean isExisted(String name){
        boolean existed = false;
        if(nameList != null){
            if(nameList.contains(name))
                existed = true;
        }
        return existed;
    }
    /**
     * Every number of a contact gets the same share_content text.
     */
    private void sendSms(String phoneNumber) {
        try {
            smsContent = getString(R.string.share_content);
            Intent itSend = new Intent(SMS_SEND_ACTIOIN);
            Intent itDeliver = new Intent(SMS_DELIVERED_ACTION);

            // Both calls use request code 0 and flags 0, so repeated sends get back the same
            // PendingIntent for each action.
            PendingIntent mSendPI = PendingIntent.getBroadcast(this, 0,itSend, 0);
            PendingIntent mDeliverPI = PendingIntent.getBroadcast(this, 0,itDeliver, 0);
            // 70 characters is the single-message limit for UCS-2 texts such as Chinese; longer
            // content is split by divideMessage, and each part carries the same sent and delivered
            // intents.
            if (smsContent.length() > 70) {
                ArrayList<PendingIntent> sentPendingIntents = new ArrayList<PendingIntent>();
                ArrayList<PendingIntent> deliveredPendingIntents = new ArrayList<PendingIntent>();
                ArrayList<String> mSMSMessage = smsManager.divideMessage(smsContent);
                for (int i = 0; i < mSMSMessage.size(); i++) {
                    sentPendingIntents.add(i, mSendPI);
                    deliveredPendingIntents.add(i, mDeliverPI);
                }
                smsManager.sendMultipartTextMessage(phoneNumber, null, mSMSMessage,
                        sentPendingIntents, deliveredPendingIntents);
            } else {
                smsManager.sendTextMessage(phoneNumber, null, smsContent, mSendPI,
                        mDeliverPI);
            }
            // Reached only when the send call did not throw; it records contactName, the field set
            // by sendSmsAction, and that entry is what lets the follow-up isExisted check request
            // the reward.
            nameList = nameList+contactName+",";
        } catch (Exception e) {
            e.printStackTrace();
            // On failure nameList is left unchanged, so the caller requests no reward.
            toast(getString(R.string.duihua_cfail));
        }
    }

    /**
     * 验证电话号码
     *
     * @param phoneNumber(手机或固定电话)
     * @return 是否符合格式
     */
    public static boolean isPhoneNumberValid(String phoneNumber) {
        // Example: "(138) 1234 5678" and "138-123-45678" pass, while "+8613812345678" and any
        // ten-digit number fail.
        boolean isValid = false;

        // 3位（可带括号）+ 3位 + 5位，可用空格或横线分隔
        String expression = "^\\(?(\\d{3})\\)?[- ]?(\\d{3})[- ]?(\\d{5})$";
        // 3位（可带括号）+ 4位 + 4位，可用空格或横线分隔
        String expression2 = "^\\(?(\\d{3})\\)?[- ]?(\\d{4})[- ]?(\\d{4})$";

        CharSequence inputStr = phoneNumber;

        Pattern pattern = Pattern.compile(expression);

        Matcher matcher = pattern.matcher(inputStr);

        Pattern pattern2 = Pattern.compile(expression2);

        Matcher matcher2 = pattern2.matcher(inputStr);

        // Either pattern must match the whole string; both allow exactly 11 digits. Any country
        // prefix or extra character is rejected.
        if (matcher.matches() || matcher2.matches()) {

            isValid = true;

        }

        return isValid;

    }

    /**
     * One string per contact, in the form "姓名：name，电话号码：n1,n2". Phone numbers are fetched with one
     * extra query per contact, whose cursor is closed once read.
     */
    private String[] getContacts() {
        // 获得内容解析者
        Uri uri = ContactsContract.Contacts.CONTENT_URI;
        String[] projection = { ContactsContract.Contacts._ID,
                ContactsContract.Contacts.DISPLAY_NAME };
        ContentResolver resolver = getContentResolver();
        Cursor cursor = resolver.query(uri, projection, null, null, null);
        // 创建一个数组，来保存联系人的信息
        contactList= new String[cursor.getCount()];
        int index = 0;
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                do {
                    // Columns follow the projection order: 0 is _ID and 1 is DISPLAY_NAME.
                    Long id = cursor.getLong(0);
                    String name = cursor.getString(1);
                    String[] phoneProjection = { ContactsContract.CommonDataKinds.Phone.NUMBER };
                    contactList[index] = "姓名："+name;
                    // The selection is built by concatenating the numeric contact id; each
                    // returned Phone row is one number, appended with a trailing ASCII comma.
                    Cursor phonesCusor = resolver.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                            phoneProjection, // projection
                            ContactsContract.CommonDataKinds.Phone.CONTACT_ID + "=" + id, // selection
                            null, // selectionArgs
                            null); // sortOrder
                    contactList[index]+="，电话号码：";
                    if (phonesCusor != null) {
                        if (phonesCusor.moveToFirst()) {
                            do {
                                String num = phonesCusor.getString(0);
                                contactList[index]+=num+",";
                            } while (phonesCusor.moveToNext());
                        }
                        phonesCusor.close();
                    }
                    if(contactList[index].length()>0){
                        // Strips the last ASCII comma, so "…电话号码：138,139," becomes
                        // "…电话号码：138,139"; with no numbers there is no ASCII comma and the string
                        // stays as it is.
                        Integer position = contactList[index].lastIndexOf(",");
                        if(position>0){
                            contactList[index] = contactList[index].substring(0,position);
                        }
                    }
                    index++;
                } while (cursor.moveToNext());
            }
        }
        cursor.close();
        return contactList;
    }

    /**
     * Same query as getContacts but only names, each prefixed with "发出邀请：" to form the visible row
     * label.
     */
    private String[] getUserList() {
        // 获得内容解析者
        Uri uri = ContactsContract.Contacts.CONTENT_URI;
        String[] projection = { ContactsContract.Contacts.DISPLAY_NAME };
        ContentResolver resolver = getContentResolver();
        Cursor cursor = resolver.query(uri, projection, null, null, null);
        // 创建一个数组，来保存联系人的信息
        userList= new String[cursor.getCount()];
        int index = 0;
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                do {
                    String name = cursor.getString(0);
                    userList[index] = "发出邀请："+name;
                    index++;
                } while (cursor.moveToNext());
            }
        }
        cursor.close();
        return userList;
    }

    @Override
    public void onTaskComplete(int task_id, BaseMessage data) {
        super.onTaskComplete(task_id, data);
        switch(task_id){
            case 1063:
                // "10000" is treated as success; the toast names contactName, which still holds
                // the last contact that was messaged.
                if (data.getCode().equals("10000")) {
                    mToast = "邀请好友："+contactName+"，获得3枚金币！";
                    toast(mToast);
                }else{
                    mToast = getString(R.string.share_fail);
                    toast(mToast);
                }
                break;
        }
    }
    @Override
    public void onNetworkError(int task_id) {
        super.onNetworkError(task_id);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // A repeat count of 0 ignores auto-repeated presses. For "0" the target is UiRecordd above
        // KITKAT_WATCH and UiRecord on older releases, and other values go to UiHaoyou; the event
        // is still passed to super.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
            // 监听到返回按钮点击事件，返回到来源界面
            if(fromUi.equals("0")){
            	Bundle params = new Bundle();
                params.putString("fromUi","0");
                if(android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.KITKAT_WATCH){
                    forward(UiRecordd.class, params);
                }else{
                    forward(UiRecord.class, params);
                }
            }else{
                forward(UiHaoyou.class);
            }
        }
        return super.onKeyDown(keyCode, event);
    }
}
