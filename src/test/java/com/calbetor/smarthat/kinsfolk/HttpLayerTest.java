/*
 * Tests the HTTP layer directly. HttpUtil.getRaw parses a JSON answer into the callback's generic
 * bean type. An HTML body fails with HTTP 200 and a null bean, and a missing file fails with 404.
 * CommonCallBack is fed JSON directly to show that only ret 1 reaches onSuccess, while other
 * answers reach onFailure as a LogicException with a code and a message. A real CommonClient
 * request is also checked. The last test checks that a signed request passes with the login's
 * session key and fails with a different login code.
 */
package com.calbetor.smarthat.kinsfolk;

import com.calbetor.smarthat.kinsfolk.common.network.ZHHttpCallBack;
import com.calbetor.smarthat.kinsfolk.common.network.test.CommonCallBack;
import com.calbetor.smarthat.kinsfolk.common.network.test.CommonClient;
import com.calbetor.smarthat.kinsfolk.common.network.test.DisposeDataHandle;
import com.calbetor.smarthat.kinsfolk.common.network.test.LogicException;
import com.calbetor.smarthat.kinsfolk.model.UserInfoUtil;
import com.calbetor.smarthat.kinsfolk.model.api.HttpUtil;
import com.calbetor.smarthat.kinsfolk.model.bean.ContentBean;
import com.calbetor.smarthat.kinsfolk.model.bean.base.BaseRespBean;
import com.calbetor.smarthat.kinsfolk.model.constant.ConstantUrl;
import com.loopj.android.http.RequestParams;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Rules the jobs rest on: parsing answers, the two callback styles, and the session signature. */
public class HttpLayerTest extends AppTest {

    /** Records what a ZHHttpCallBack receives. */
    static class Seen {
        /**
         * Successes add one entry, the bean; failures add two, the HTTP code and then the bean.
         */
        final List<Object> calls = new ArrayList<>();

        ZHHttpCallBack<BaseRespBean<ContentBean>> content() {
            return new ZHHttpCallBack<BaseRespBean<ContentBean>>() {
                @Override
                public void onSuccess(int code, String raw, BaseRespBean<ContentBean> bean) {
                    calls.add(bean);
                }

                @Override
                public void onFailure(int code, Throwable throwable, String raw, BaseRespBean<ContentBean> bean) {
                    calls.add(code);
                    calls.add(bean);
                }
            };
        }
    }

    @Test
    public void answersParseIntoTheCallbacksTypeAndBadBodiesFail() {
        server();
        Seen page = new Seen();
        // getRaw is called with null context and null parameters; the content type travels in the
        // URL's query.
        HttpUtil.getRaw(null, null, ConstantUrl.REQUEST_CONTENT + "?type=6", page.content());
        waitFor("content", () -> !page.calls.isEmpty());
        BaseRespBean<ContentBean> bean = (BaseRespBean<ContentBean>) page.calls.get(0);
        assertTrue(bean.isSuccess() && bean.hasData());
        assertTrue(bean.getData().getContent().contains("隐私政策"));

        Seen html = new Seen();
        HttpUtil.getRaw(null, null, "http://127.0.0.1:18080/files/about.html", html.content());
        waitFor("html", () -> !html.calls.isEmpty());
        // The HTML body cannot be parsed, so onFailure gets status 200 with a null bean.
        assertEquals(200, html.calls.get(0));
        assertNull(html.calls.get(1));

        Seen missing = new Seen();
        HttpUtil.getRaw(null, null, "http://127.0.0.1:18080/files/none.html", missing.content());
        waitFor("404", () -> !missing.calls.isEmpty());
        assertEquals(404, missing.calls.get(0));
    }

    /** Failures CommonCallBack hands its DisposeDataHandle, in order. */
    private static List<Object> commonCallBack(JSONObject... answers) {
        List<Object> seen = new ArrayList<>();
        CommonCallBack<ContentBean> callBack = new CommonCallBack<ContentBean>(new DisposeDataHandle<Object>() {
            @Override
            public void onSuccess(Object response) {
                seen.add(((ContentBean) response).getContent());
            }

            @Override
            public void onFailure(Object error) {
                seen.add(((LogicException) error).getCode() + ":" + ((LogicException) error).getMessage());
            }
        }) {
        };
        for (JSONObject answer : answers) {
            // onSuccess is called directly with each answer, so no request is made.
            callBack.onSuccess(answer);
        }
        return seen;
    }

    @Test
    public void commonCallBackSucceedsOnlyOnRetOne() throws Exception {
        // Six answers give five entries: ret 1 yields its content, ret 5 gives "5:bad", ret 0
        // gives "0:", desc without ret gives -3, and the empty object and null together add the
        // single "-1:" entry.
        assertEquals(List.of("page", "5:bad", "0:", "-3:only desc", "-1:"), commonCallBack(
                new JSONObject("{\"ret\":1,\"content\":\"page\"}"),
                new JSONObject("{\"ret\":5,\"desc\":\"bad\"}"),
                new JSONObject("{\"ret\":0}"),
                new JSONObject("{\"desc\":\"only desc\"}"),
                new JSONObject("{}"),
                null));

        server();
        List<Object> seen = new ArrayList<>();
        // The content endpoint's real answer ends in onFailure with -3, the same code as an answer
        // carrying desc but no ret.
        CommonClient.get(RuntimeEnvironment.getApplication(), ConstantUrl.REQUEST_CONTENT, new RequestParams("type", "1"),
                new CommonCallBack<ContentBean>(new DisposeDataHandle<Object>() {
                    @Override
                    public void onFailure(Object error) {
                        seen.add(((LogicException) error).getCode());
                    }
                }) {
                });
        waitFor("common client", () -> !seen.isEmpty());
        assertEquals(-3, seen.get(0));
    }

    @Test
    public void signedRequestsPassOnlyWithTheLoginsSessionKey() {
        signIn("13600000008");
        List<Integer> codes = new ArrayList<>();
        ZHHttpCallBack<BaseRespBean> callBack = new ZHHttpCallBack<BaseRespBean>() {
            @Override
            public void onSuccess(int code, String raw, BaseRespBean bean) {
                codes.add(bean.getCode());
            }

            @Override
            public void onFailure(int code, Throwable throwable, String raw, BaseRespBean bean) {
                codes.add(code);
            }
        };
        Map<String, Object> params = new HashMap<>();
        params.put(HttpUtil.REQUEST_PARAM_ACTION_NAME, "ping");
        // The request is sent with a null context and signed with the current login's session key.
        HttpUtil.get(null, ConstantUrl.BASE_URL + "/ping", params, callBack);
        waitFor("signed", () -> codes.size() == 1);
        // The signed ping's bean code is 2.
        assertEquals(2, (int) codes.get(0));

        // This picks a login code that always differs from the server's: 111111 if the server's
        // code is 000000, else 000000.
        UserInfoUtil.saveUserLoginCode("000000".equals(server().codeFor("13600000008")) ? "111111" : "000000");
        params = new HashMap<>();
        params.put(HttpUtil.REQUEST_PARAM_ACTION_NAME, "ping");
        HttpUtil.get(null, ConstantUrl.BASE_URL + "/ping", params, callBack);
        waitFor("stale", () -> codes.size() == 2);
        // With the mismatched key, the recorded code for the same ping is 1.
        assertEquals(1, (int) codes.get(1));
    }
}
