/*
 * Converts strings to UploadedFile values through UploadedFile.getUploadedFile, while converting
 * any file back to a string always gives an empty string.
 */
package net.jalmetor.bean.converters;

import net.jalmetor.servlet.upload.UploadedFile;

public class UploadedFileConverter extends AbstractGenericConverter<UploadedFile>
{
	@Override
	public Class<?> getReturnedType()
	{
		return UploadedFile.class;
	}

	@Override
	public UploadedFile stringToValue(Class<?> type, String value)
	{
		return UploadedFile.getUploadedFile(value);
	}

	@Override
	public String valueToString(UploadedFile file)
	{
		return "";
	}
}
