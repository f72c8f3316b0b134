/*
 * Tests CommonNewVersionParser on the version-check and version-detail URLs of the three apps. A
 * check returns the version code as text, and a detail returns a VersionInfo that fails with a
 * JSONException when any field is missing. Every other URL is refused and left with no result.
 * ResponseParser also reads a bare check reply that has no envelope.
 */
package com.renratro.easy_car.common.internet;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.renratro.easy_car.car_owner.AppTestCase;
import com.renratro.easy_car.car_owner.internet.ResponseParser;
import com.renratro.easy_car.common.model.VersionInfo;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;

public class CommonNewVersionParserTest extends AppTestCase {
    /**
     * A version detail holding every field; the detail test removes md5 to show that a missing
     * field throws.
     */
    private static final String DETAIL = "{versionCode:4,versionName:'2.1',downloadAddress:'http://h/owner.apk',"
            + "description:'a|b',versionDetail:'c|d',forceUpgrade:true,md5:'72334D56',size:204800}";

    /**
     * Each call asserts that the reply was accepted, that the handled flag is set and that the
     * type is success, so callers check only the result.
     */
    private static RequestResponse parse(String url, String reply) throws JSONException {
        RequestResponse response = new RequestResponse();
        CommonNewVersionParser parser = new CommonNewVersionParser();
        assertTrue(parser.parseResponse(url, new JSONObject(reply), response));
        assertTrue(parser.isHandled());
        assertEquals(RequestResponse.ResultType.TYPE_SUCCESS, response.getType());
        return response;
    }

    @Test
    public void checkUrlsOfTheThreeAppsGiveTheVersionCodeAsText() throws JSONException {
        for (String url : new String[] {URLRequest.getCarOwnerCheckVersionUrl(), URLRequest.getDriverCheckVersionUrl(),
                URLRequest.getServiceCheckVersionUrl()}) {
            // The integer 4 becomes the text "4". A reply without versionCode throws.
            assertEquals("4", parse(url, "{versionCode:4}").getResult());
        }
        assertThrows(JSONException.class, () -> parse(URLRequest.getCarOwnerCheckVersionUrl(), "{}"));
    }

    @Test
    public void detailUrlsGiveTheVersionInfoAndNeedEveryField() throws JSONException {
        for (String url : new String[] {URLRequest.getCarOwnerVersionDetailUrl(), URLRequest.getDriverVersionDetailUrl(),
                URLRequest.getServiceVersionDetailUrl()}) {
            VersionInfo info = (VersionInfo) parse(url, DETAIL).getResult();
            assertEquals(asList("2.1", "http://h/owner.apk", "a|b", "c|d", "72334D56"), asList(info.getVersionName(),
                    info.getDownloadAddress(), info.getDescription(), info.getVersionDetail(), info.getMd5()));
            // The code is widened to long so that the code and the size can share one list.
            assertEquals(asList(4L, 204800L), asList((long) info.getVersionCode(), info.getSize()));
            assertTrue(info.isForceUpgrade());
        }
        JSONObject noMd5 = new JSONObject(DETAIL);
        noMd5.remove("md5");
        assertThrows(JSONException.class, () -> parse(URLRequest.getCarOwnerVersionDetailUrl(), noMd5.toString()));
    }

    @Test
    public void otherUrlsAreLeftToTheAppParserWhichHandsItTheVersionRepliesWithoutAnEnvelope() throws JSONException {
        CommonNewVersionParser parser = new CommonNewVersionParser();
        RequestResponse response = new RequestResponse();
        // A URL that is not a version URL gives false, leaves isHandled false and sets no result.
        assertFalse(parser.parseResponse(API + "login.do", new JSONObject(DETAIL), response));
        assertFalse(parser.isHandled());
        assertNull(response.getResult());

        response = new RequestResponse();
        // A check reply with no status envelope is still read, and the result is versionCode as
        // text.
        assertTrue(new ResponseParser().parseResponse(URLRequest.getCarOwnerCheckVersionUrl(),
                new JSONObject("{versionCode:'5'}"), response));
        assertEquals("5", response.getResult());
    }
}
