/*
 * Looks up phone numbers in the device contacts through the ContactsContract provider.
 * findContactName returns the first matching display name, and isContactExists reports whether any
 * contact matches. Both return null or false instead of throwing when the input is too short or
 * the query fails.
 */
package app.blocker.db;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;

public class ContactUtils {
    private static final String[] PROJECTION_CONTACT = {
            ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
            ContactsContract.CommonDataKinds.Phone.NUMBER
    };

    /**
     * 查询联系人姓名（同步方式）
     * @param context Android上下文
     * @param phoneNumber 要查询的电话号码
     * @return 联系人姓名，未找到返回null
     */
    public static String findContactName(Context context, String phoneNumber) {
        // 检查参数有效性
        if (phoneNumber == null || phoneNumber.isEmpty()) {
            return null;
        }

        // 构建查询URI
        Uri uri = Uri.withAppendedPath(ContactsContract.CommonDataKinds.Phone.CONTENT_FILTER_URI,
                phoneNumber);

        Cursor cursor = null;
        String name = null;

        // A missing READ_CONTACTS permission leaves cursor null, so the method falls through and
        // returns null.
        try {
            // 执行查询
            cursor = context.getContentResolver().query(uri, PROJECTION_CONTACT, null, null, null);
        } catch (SecurityException e) {
            // 处理权限异常（例如未授予READ_CONTACTS权限）
            e.printStackTrace();
        }

        // 处理查询结果
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                // Only the first row is read; when several contacts share the number, the
                // provider's first match is returned.
                name = cursor.getString(cursor.getColumnIndex(ContactsContract.PhoneLookup.DISPLAY_NAME));
            }
            cursor.close();
        }

        return name;
    }
    /**
     * 检查给定的电话号码是否存在于通讯录中。
     * @param context Android上下文
     * @param phoneNumber 要检查的电话号码
     * @return 如果通讯录中存在该号码，返回true；否则返回false
     */
    public static boolean isContactExists(Context context, String phoneNumber) {
        boolean exists = false;
        // Numbers shorter than 3 characters skip the query and report false. For example, "12"
        // returns false and "123" is looked up.
        if (phoneNumber != null && phoneNumber.length() >= 3) {
            try {
                // 将电话号码转换为可查询的格式
                Uri contactUri = Uri.withAppendedPath(
                        ContactsContract.PhoneLookup.CONTENT_FILTER_URI,
                        Uri.encode(phoneNumber));

                // 执行查询，只需要知道是否存在
                Cursor cursor = context.getContentResolver().query(
                        contactUri,
                        null,
                        null, null, null
                );

                if (cursor != null) {
                    // Any row counts as a match. A null cursor or any exception leaves exists
                    // false.
                    exists = cursor.getCount() > 0;
                    cursor.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return exists;
    }
}
