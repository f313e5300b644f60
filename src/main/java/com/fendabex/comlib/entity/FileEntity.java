/*
 * Parcelable record of one uploaded file that packs its upload status into a single int: -1 for
 * not started, -2 failed, -3 succeeded, and 0 to 100 for progress in percent. The is-methods
 * decode that int, and getStateStr turns it into the text shown to the user.
 */
package com.fendabex.comlib.entity;

import android.os.Parcel;
import android.os.Parcelable;

public class FileEntity implements Parcelable
{
	public static final int Type_Image = 1;
 
	public static final int Type_Voice = 2;
	public int type = Type_Image;
	public String imageUrl, imageId;
	private int state = -1;
	
	public long sendSerialNumber;
	public FileLabelEntity labelEntity;

	public FileEntity()
	{
	}
	
	public FileEntity(int type, String imageId, String imageUrl,
			FileLabelEntity labelEntity)
	{

		this.type = type;
		this.imageId = imageId;
		this.imageUrl = imageUrl;
		this.labelEntity = labelEntity;
	}

	/**
	 * Reads fields in the exact order writeToParcel writes them. type and sendSerialNumber are not
	 * in the parcel, so they keep their defaults.
	 */
	public FileEntity(Parcel in)
	{
		imageUrl = in.readString();
		imageId = in.readString();
		state = in.readInt();
		labelEntity = (FileLabelEntity) in.readSerializable();
	}

	public String getStateStr()
	{
		String s = "";
		if (isUping())
		{
			// A state of 45 gives the upload text with 45 and a percent sign. A state of -1, or
			// any value no check matches, leaves the empty string.
			s = "上传" + getUping() + "%";
		} else if (isUpFail())
		{
			s = "上传失败,点击继续上传";
		} else if (isUpSuccess())
		{
			
			s = "上传成功";
		}
		return s;
	}

	public boolean isNotState()
	{
		return state == -1;
	}

	public boolean isUpFail()
	{
		return state == -2;
	}

	public boolean isUpSuccess()
	{
		return state == -3;
	}

	public void setUpSuccess(boolean isSuccess)
	{
		state = isSuccess ? -3 : -2;
	}

	public boolean isUping()
	{
		return state > -1 && state < 101;
	}

	public int getUping()
	{
		return isUping() ? state : -1;
	}

	public void setUping(int progress)
	{
		state = progress;
	}

	@Override
	public int describeContents()
	{
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags)
	{
		out.writeString(imageUrl);
		out.writeString(imageId);
		out.writeInt(state);
		out.writeSerializable(labelEntity);
	}

	public static final Parcelable.Creator<FileEntity> CREATOR = new Parcelable.Creator<FileEntity>()
	{
		public FileEntity createFromParcel(Parcel in)
		{
			return new FileEntity(in);
		}

		public FileEntity[] newArray(int size)
		{
			return new FileEntity[size];
		}
	};

}
