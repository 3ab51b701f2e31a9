/*
 * Carries a string payload and a finished flag across an Android Parcel. writeToParcel writes the
 * flag first and the string second, and the Parcel constructor, which CREATOR calls, reads them
 * back in that same order.
 */
package com.elmeno.uhf.lib.adapters.newland.urm500;

import android.os.Parcel;
import android.os.Parcelable;

public class SwrInfo implements Parcelable {

  private String data;
  private boolean isFinish = false;

  //生成静态的CREATOR方法
  public static final Creator<SwrInfo> CREATOR = new Creator<SwrInfo>() {
    @Override
    public SwrInfo createFromParcel(Parcel source) {
      return new SwrInfo(source);
    }

    @Override
    public SwrInfo[] newArray(int size) {
      return new SwrInfo[size];
    }
  };

  public SwrInfo(){}

  public SwrInfo(Parcel in) {
    //注意这里读取属性的顺序，必须要按照写入的顺序一样，否则会出现错乱
    isFinish = in.readByte() != 0;
    data = in.readString();
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    // The flag is written as byte 1 or 0, and reading treats any non-zero byte as true.
    dest.writeByte((byte) (isFinish ? 1 : 0));
    dest.writeString(data);
  }

  @Override
  public int describeContents() {
    return 0;
  }

  public String getData() {
    return data;
  }

  public boolean isFinish() {
    return isFinish;
  }

  public void setData(String data) {
    this.data = data;
  }

  public void setFinish(boolean finish) {
    isFinish = finish;
  }
}
