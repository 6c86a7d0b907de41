/*
 * Runs the app's web requests under Robolectric as the user that signIn(751) sets up before each
 * test. Each test builds a request with a WebService factory and runs it through the load helper
 * from TestSupport. It then checks the parsed answer, the error thrown, the app's stored data or
 * the captured log. Settings and data are app-wide, reached through App.getSettings() and
 * App.getData().
 */
package uk.gov.pelvalin.hfa;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import uk.gov.pelvalin.hfa.service.MyReportsParser;
import uk.gov.pelvalin.hfa.service.WebService;
import uk.gov.pelvalin.hfa.vo.InsideReportCategory;
import uk.gov.pelvalin.hfa.vo.InsideReportComment;
import uk.gov.pelvalin.hfa.vo.OutsideReport;
import uk.gov.pelvalin.lib.http.errors.RemoteServerError;
import uk.gov.pelvalin.lib.http.errors.UnexpectedResponseError;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static uk.gov.pelvalin.hfa.TestSupport.*;

/** The web layer against the web-service stand-in: its error answers, and what needs a request of its own. */
@RunWith(RobolectricTestRunner.class)
public class WebServiceTest {

    @Before
    public void signInTo751() throws Exception {
        signIn(751);
    }

    @Test
    public void errorAnswersBecomeRemoteServerErrorsAndUnreadableOnesUnexpectedResponses() throws Exception {
        // The server has never registered this GUID, so it refuses the request. Its single error
        // text comes back both as the messages list and as the localized message.
        App.getSettings().setGuid("never-registered");
        try {
            load(WebService.myReports());
            fail("an unregistered device has no reports");
        } catch (RemoteServerError e) {
            assertEquals(Arrays.asList("This device is not registered."), e.getMessages());
            assertEquals("This device is not registered.", e.getLocalizedMessage());
        }
        try {
            // An HTML body is not XML, so parsing fails with UnexpectedResponseError rather than
            // RemoteServerError.
            new MyReportsParser().parseResponse("<html>Bad gateway");
            fail("not XML");
        } catch (UnexpectedResponseError e) {
            assertEquals("The server sent an answer that could not be read.", e.getLocalizedMessage());
        }
        // A postcode with no match gives null, not an error.
        assertNull(load(WebService.geocodePostcode("ZZ9 9ZZ")));
    }

    @Test
    public void requestsAndAnswersStayOutOfTheLog() throws Exception {
        String guid = App.getSettings().guid();
        load(WebService.myReports());

        // No captured log line may contain the GUID or a Basic authorization value.
        for (org.robolectric.shadows.ShadowLog.LogItem item : org.robolectric.shadows.ShadowLog.getLogs()) {
            assertTrue(item.msg, !item.msg.contains(guid) && !item.msg.contains("Basic "));
        }
    }

    @Test
    public void categoryTreeIsKeptWithItsReferencesAndMessagesAndReadBackFromStorage() throws Exception {
        InsideReportCategory root = load(WebService.insideReportTypes());

        // assertSame shows that load also stores the parsed tree itself in the app's data.
        assertSame(root, App.getData().getInsideReportRootCategory());
        // A new DataModel reads the tree back from storage. The loop checks that the child order,
        // the Leak-to-Plumbing reference and the message all survive saving.
        for (InsideReportCategory tree : Arrays.asList(root, new DataModel().getInsideReportRootCategory())) {
            InsideReportCategory leak = tree.getChildren().get(1).getChildren().get(2);
            assertEquals("Leak", leak.getName());
            assertSame(tree.getChildren().get(3), leak.getRefCategory());
            assertEquals("Plumbing", leak.getRefCategory().getName());
            assertTrue(tree.getChildren().get(2).getChildren().get(2).getMessage().startsWith("If you smell gas"));
        }
    }

    @Test
    public void commentsAreFetchedWithTheReportsOwnId() throws Exception {
        int first = RepairReportsTest.report("Kitchen|Cupboards", null);
        int second = RepairReportsTest.report("Bathroom|Toilet", null);
        load(WebService.submitComment(second, "About the toilet", null));

        List<InsideReportComment> comments = load(WebService.reportComments(second)).getComments();
        assertEquals(1, comments.size());
        assertEquals("About the toilet", comments.get(0).getBody());
        assertTrue(comments.get(0).isFromMe());
        // A report with no comments answers a null list, not an empty one.
        assertNull(load(WebService.reportComments(first)).getComments());
    }

    @Test
    public void outsideReportsLeaveOutEveryFilteredType() throws Exception {
        List<String> types = new ArrayList<>();
        for (OutsideReport report : load(WebService.outsideReports(-3.1791, 51.4816, Arrays.asList("Graffiti", "Pothole")))) {
            types.add(report.getType());
        }

        // Checking for a type that was not filtered keeps the test from passing on an empty
        // answer.
        assertTrue(types.contains("Dumped Rubbish"));
        assertTrue(!types.contains("Graffiti") && !types.contains("Pothole"));
    }
}
