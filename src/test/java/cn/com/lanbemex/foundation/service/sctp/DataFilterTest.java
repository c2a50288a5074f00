package cn.com.lanbemex.foundation.service.sctp;

import static org.junit.Assert.*;

import cn.com.lanbemex.foundation.service.sctp.exception.DataProcessException;

import org.junit.Test;

/** The SCTP data filters as HandleThread and SctpClient stack them: send on one side, receive on the other. */
public class DataFilterTest {
	static final byte[] DATA = "SCTP数据-0123456789 SCTP数据-0123456789 SCTP数据-0123456789".getBytes();

	@Test
	public void zipAndBase64SurviveRoundTrip() throws Exception {
		IDataFilter[] filters = { new ZipDataFilter(), new Base64DataFilter() };
		for (int i = 0; i < filters.length; i++) {
			byte[] sent = filters[i].processSendData(DATA, "echo", false);
			assertFalse(java.util.Arrays.equals(DATA, sent));
			assertArrayEquals(DATA, filters[i].processRevData(sent, "echo", false));
		}
	}

	@Test(expected = DataProcessException.class)
	public void zipRefusesDataThatIsNotGzip() throws Exception {
		new ZipDataFilter().processRevData(DATA, "echo", false);
	}
}
