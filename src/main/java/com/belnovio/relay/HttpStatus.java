package com.belnovio.relay;

public enum HttpStatus
{
	OK(200, "OK"), PARTIAL_CONTENT(206, "Partial Content"), NOT_FOUND(404, "Not Found");

	final int code;
	final String description;

	HttpStatus(int code, String description)
	{
		this.code = code;
		this.description = description;
	}

	public static HttpStatus lookup(int code)
	{
		for (HttpStatus status : values())
		{
			if (status.code == code)
				return status;
		}
		// Any code other than 200, 206 or 404 gives null.
		return null;
	}
}
