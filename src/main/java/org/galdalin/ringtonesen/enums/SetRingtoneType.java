package org.galdalin.ringtonesen.enums;

/**
 * Target slot for a ringtone. SetRingtoneTypeAll stands for the other three together.
 */
public enum SetRingtoneType {
    SetRingtoneTypeRINGTONE, // 通话
    SetRingtoneTypeNOTIFICATION, // 通知
    SetRingtoneTypeAlarm, //闹铃
    SetRingtoneTypeAll, // 全部
}
