/*
 * Runs test cases through TestCaseManager, selected by a "type" of case, suite, function or all
 * plus an id, and turns the results into an XML report. doTest dispatches to one private runner.
 * Each runner passes its list of TestCaseResult to makeAndShowResult, which stores the XML under
 * "testResult" and sets the error to the joined failure messages.
 */
package cn.com.lanbemex.foundation.architectures.soa.agent.service;

import cn.com.lanbemex.foundation.architectures.soa.agent.BaseServiceVO;
import cn.com.lanbemex.foundation.log.LogMgr;
import cn.com.lanbemex.foundation.test.testcase.TestCaseManager;
import cn.com.lanbemex.foundation.test.testcase.config.TestCaseResult;
import cn.com.lanbemex.foundation.util.StringUtil;

import java.util.ArrayList;

public class TestService extends BaseService {

	/**
	 * Wraps each result's toString in a GBK-declared <result> element and logs each failure. It
	 * collects one line per failed case with its id, name and error. setError is called even when
	 * every case passes, with an empty string.
	 */
	private void makeAndShowResult(ArrayList al, BaseServiceVO serviceVO) {

		StringBuffer sb = new StringBuffer();
		StringBuffer errorSb = new StringBuffer();

		sb.append("<?xml version=\"1.0\" encoding=\"GBK\"?>\r\n");
		sb.append("<result>\r\n");

		boolean succ = true;
		for (int i = 0; i < al.size(); i++) {
			TestCaseResult tr = (TestCaseResult) al.get(i);
			if (!tr.isSuccess()) {
				LogMgr.error(getClass(), tr.getError());
				errorSb.append("用例[id:" + tr.getTestCase().getId() + ",name:" + tr.getTestCase().getName()
						+ "]执行失败,错误信息为:" + tr.getError()).append("\r\n");

			}

			succ = succ && tr.isSuccess();
			sb.append(tr);
		}

		sb.append("</result>");

		serviceVO.setResponseObject("testResult", sb.toString());

		serviceVO.setError(errorSb.toString());

	}

	private void testFunction(BaseServiceVO serviceVO, String id) {

		ArrayList al = TestCaseManager.getInstance().doTestFunction(id);

		makeAndShowResult(al, serviceVO);
	}

	@SuppressWarnings("unchecked")
	private void testSuite(BaseServiceVO serviceVO, String id) {
		ArrayList al = TestCaseManager.getInstance().doTestSuite(id);
		makeAndShowResult(al, serviceVO);
	}

	@SuppressWarnings("unchecked")
	private void testCase(BaseServiceVO serviceVO, String id) {
		// A single case result is wrapped in a list so it follows the same reporting path as
		// suites.
		ArrayList al = new ArrayList();
		al.add(TestCaseManager.getInstance().doTestCase(id));
		makeAndShowResult(al, serviceVO);

	}

	@SuppressWarnings("unchecked")
	private void testAll(BaseServiceVO serviceVO) {
		ArrayList al = TestCaseManager.getInstance().doTestAll();
		makeAndShowResult(al, serviceVO);
	}

	public void doTest(BaseServiceVO serviceVO) {

		try {

			// 读取输入参数
			// type 测试种类
			// id 功能id/测试套id/用例id
			String type = serviceVO.getRequestParameter("type");
			String id = serviceVO.getRequestParameter("id");
			// The type is matched ignoring case. "case", "suite" and "function" require a
			// non-empty id, "all" ignores the id, and a null or unknown type is reported as an
			// error.
			if ("case".equalsIgnoreCase(type)) {

				if (StringUtil.isNullString(id)) {
					serviceVO.setError("id参数不能为空!");

					return;
				}

				testCase(serviceVO, id);
			} else if ("suite".equalsIgnoreCase(type)) {
				if (StringUtil.isNullString(id)) {
					serviceVO.setError("id参数不能为空!");
					return;
				}
				testSuite(serviceVO, id);
			} else if ("function".equalsIgnoreCase(type)) {

				if (StringUtil.isNullString(id)) {
					serviceVO.setError("id参数不能为空!");

					return;
				}
				testFunction(serviceVO, id);
			} else if ("all".equalsIgnoreCase(type)) {
				testAll(serviceVO);
			} else

			{
				serviceVO.setError("非法的测试类型参数" + type + "!");
				return;
			}

		} catch (Exception e) {
			// Any exception from a runner is reported with its toString.
			serviceVO.setError("未知错误：" + e);

			log.error("系统错误，错误信息", e);

			e.printStackTrace();
		}

	}

}
