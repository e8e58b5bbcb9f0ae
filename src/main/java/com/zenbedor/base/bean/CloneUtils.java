/*
 * Deep-copies a Serializable object by writing it to an in-memory byte array with Java
 * serialization and reading it straight back.
 */
package com.zenbedor.base.bean;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * 深拷贝 实现了Serializable接口的类对象
 */
public class CloneUtils
{

	/**
	 * 序列化深拷贝，失败时返回null
	 */
	@SuppressWarnings("unchecked")
	public static <T extends Serializable> T clone(T obj)
	{
		T cloneObj = null;
		try
		{
			// 写入字节流
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			ObjectOutputStream obs = new ObjectOutputStream(out);
			obs.writeObject(obj);
			// Closing flushes the object stream, so the byte array is complete before it is read
			// back.
			obs.close();

			// 分配内存，写入原始对象，生成新对象
			ByteArrayInputStream ios = new ByteArrayInputStream(
					out.toByteArray());
			ObjectInputStream ois = new ObjectInputStream(ios);
			// 返回生成的新对象
			cloneObj = (T) ois.readObject();
			ois.close();
		}
		catch (Exception e)
		{
			// Any exception is only printed, leaving cloneObj null.
			e.printStackTrace();
		}
		return cloneObj;
	}
}
