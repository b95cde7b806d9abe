/*
 * Covers the program schedule: ScheduleTablePage's day tabs, its closing notice without a network,
 * the live player and on-air check started from MainPage, the share BrowserPage,
 * ProgramScheduleLoader's parsing and ScheduleAdapter.isOnAir. data writes a temporary folder,
 * which the server step then serves. The folder holds programs.txt, one day|start|end|name|onair
 * line per program, with day as an offset such as +0 or a yyyyMMdd date. It also holds onair.txt
 * with the live stream URL.
 */
package com.raltalin.news.tab;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.raltalin.news.tab.core.DataType;
import com.raltalin.news.tab.ui.pages.BrowserPage;
import com.raltalin.news.tab.ui.pages.ScheduleTablePage;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;

import loader.ProgramScheduleLoader;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import ui.adapters.ScheduleAdapter;

@RunWith(RobolectricTestRunner.class)
public class ScheduleTest extends Host {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /** A data folder whose program table holds these lines. */
    private String data(String... programs) throws Exception {
        File dir = folder.newFolder();
        Files.write(new File(dir, "programs.txt").toPath(), String.join("\n", programs).getBytes("UTF-8"));
        Files.write(new File(dir, "onair.txt").toPath(), "https://live.news.example/ch6.m3u8".getBytes("UTF-8"));
        return dir.getPath();
    }

    private static DataType.Program program(String day, String start, String end) {
        DataType.Program p = new DataType.Program();
        String d = day.substring(0, 4) + "-" + day.substring(4, 6) + "-" + day.substring(6);
        // For 20261201 from 06:00:00 to 07:00:00, this gives "2026-12-01 2026-12-01T06:00:00 -
        // 20261201 2026-12-01T07:00:00", the form the loader produces.
        p.time = d + " " + d + "T" + start + " - " + day + " " + d + "T" + end;
        return p;
    }

    @Test
    public void theScheduleShowsThreeDaysAndSwitchesTabs() throws Exception {
        steps("server " + data("-1|06:00|09:00|Yesterday Show|N", "+0|06:00|09:00|Today Show|N", "+1|06:00|09:00|Tomorrow Show|N"),
                "start ScheduleTablePage", "wait 1500");
        ScheduleTablePage page = (ScheduleTablePage) top();
        // Today's tab is the one shown first.
        assertEquals("Today Show", page.listAdapter.getItem(0).name);
        step("click SCHEDULE_RL_YESTERDAY");
        assertEquals("Yesterday Show", page.listAdapter.getItem(0).name);
        step("click SCHEDULE_RL_TOMORROW");
        assertEquals("Tomorrow Show", page.listAdapter.getItem(0).name);
    }

    @Test
    public void withoutANetworkTheScheduleClosesAfterItsNotice() throws Exception {
        steps("network off", "start ScheduleTablePage");
        assertTrue(dialogText(), dialogText().contains("네트워크에 연결할 수 없어"));
        step("click positive");
        assertTrue(stack.isEmpty());
    }

    @Test
    public void liveStartsThePlayerAndTheCheckTellsWhenNothingIsOnAir() throws Exception {
        steps("server " + data("+1|06:00|09:00|Tomorrow Show|Y"), "start MainPage", "post 106", "wait 1000");
        // The live URL from onair.txt is handed to an outside player.
        assertEquals("https://live.news.example/ch6.m3u8", external.get(0).getData().toString());
        assertTrue(localserver.LocalServer.requests.toString(), localserver.LocalServer.requests.get(0).startsWith("GET /vod/"));
        steps("onair 101", "wait 1000");
        // With only tomorrow's program marked Y, the check finds nothing on air now.
        assertTrue(dialogText(), dialogText().contains("생방송 시간이 아닙니다"));
    }

    @Test
    public void theShareBrowserLoadsItsUrlWithItsTitleAndCloses() throws Exception {
        steps("start BrowserPage EXTRA_SHARE_URL=https://www.portal.example/share/1 EXTRA_SHARE_TITLE=Shared");
        assertEquals("https://www.portal.example/share/1", webView().getUrl());
        assertTrue(((BrowserPage) top()).titleView.getText().toString().equals("Shared"));
        step("click share_top_right");
        assertTrue(stack.isEmpty());
    }

    @Test
    public void parsingKeepsBroadcastProgramsWithTheirFields() throws Exception {
        step("server " + data("20261201|06:00|07:00|First|Y", "20261201|07:00|08:00|Second|N", "20261202|06:00|07:00|Other day|Y"));
        java.util.List<DataType.Program> programs =
                new ProgramScheduleLoader("https://archive.tvnews.example/iphone/getPlanXml.jsp?type=0&startday=20261201&endday=20261201").result.programs;
        // The third line is on another day, so a request from 20261201 to 20261201 leaves it out.
        assertEquals(2, programs.size());
        assertEquals("First", programs.get(0).name);
        assertEquals("Y", programs.get(0).onair);
        assertEquals("2026-12-01 2026-12-01T06:00:00 - 20261201 2026-12-01T07:00:00", programs.get(0).time);
    }

    @Test
    public void aProgramIsOnAirBetweenItsStartAndEnd() {
        String today = new SimpleDateFormat("yyyyMMdd").format(new Date());
        String hour = new SimpleDateFormat("HH").format(new Date());
        // a day's small hours (0 to 3, or 24) belong to the next day
        boolean dayTime = Integer.parseInt(hour) >= 4;
        // At 02:00, a program today from 02:00:00 to 02:59:59 counts as the previous broadcast
        // day, so isOnAir is expected false; at 10:00 it is expected true.
        assertEquals(dayTime, ScheduleAdapter.isOnAir(program(today, hour + ":00:00", hour + ":59:59")));
        assertFalse(ScheduleAdapter.isOnAir(program("20200101", "10:00:00", "11:00:00")));
        String yesterday = new SimpleDateFormat("yyyy-MM-dd").format(new Date(System.currentTimeMillis() - 86400000L));
        DataType.Program fromMidnight = program(today, "00:00:00", "23:59:59");
        // The first 30 characters are "yyyy-MM-dd yyyy-MM-ddTHH:mm:ss", so substring(30) keeps " -
        // " onward. The start becomes yesterday at 24:00:00, which is today's midnight, and the
        // end stays today at 23:59:59.
        fromMidnight.time = yesterday + " " + yesterday + "T24:00:00" + fromMidnight.time.substring(30);
        assertTrue(ScheduleAdapter.isOnAir(fromMidnight));
    }
}
