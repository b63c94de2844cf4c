/*
 * Logs in as a user would and works the terminal screens of ObserverActivity. The tests cover the
 * group list with its counts and sums, a group's terminals with search, multi-select and hiding, a
 * terminal's details, its confirmed commands and its e-mail requests, and the Cash sums behind the
 * group totals. The static helpers are shared with other tests: list lays out the current list so
 * its child views exist, rows and texts flatten each visible row into text joined with " | ", and
 * click and contextMenu find rows by that text and act on them. Commands the app sends are read
 * back from host.gateway().commands() in sending order.
 */
package ru.valrilix.observer;

import android.app.Activity;
import android.app.AlertDialog;
import android.support.v4.app.Fragment;
import android.support.v7.widget.SearchView;
import android.database.MatrixCursor;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.xml.sax.helpers.AttributesImpl;

import java.time.LocalDate;
import java.time.ZoneOffset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;
import java.util.function.Supplier;

import ru.valrilix.AppHost;
import ru.valrilix.InputFirst;
import ru.valrilix.R;
import ru.valrilix.SignedIn;
import ru.valrilix.activities.ObserverActivity;
import ru.valrilix.activities.QiwiTerminalRequestActivity;
import ru.valrilix.activities.utils.PeriodSelectorActivity;
import ru.valrilix.adapters.GroupsAdapter;
import ru.valrilix.data.TerminalDetailView;
import ru.valrilix.data.celladapters.ToggleButtonCellData;
import ru.valrilix.data.xmlobjects.Cash;
import ru.valrilix.data.xmlobjects.Terminal;
import ru.valrilix.fragments.observer.QiwiGroupsFragment;
import ru.valrilix.fragments.observer.QiwiTerminalFragment;
import ru.valrilix.fragments.observer.QiwiTerminalsFragment;
import ru.valrilix.service.rx.TerminalManageRequest.TerminalRequestElement;
import ru.valrilix.utils.MySafe;
import rx.Observable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The terminal screens as a user works them, logged in against the gateway stand-in. */
@RunWith(RobolectricTestRunner.class)
public class TerminalJobsTest {
    @Rule
    public AppHost host = new AppHost(true);

    /**
     * Logs in through the launcher and waits until the stand-in's terminals are stored with their names (the
     * second fetch). Grouped: puts them into their groups as the service's next tick would.
     */
    static ObserverActivity login(boolean grouped) {
        GroupsAdapter.updateGroups(); // the groups are statics too: empty them with the terminals
        // With no session, the launcher starts the login screen; AppHost.next returns started
        // activities in the order they started.
        Robolectric.setupActivity(InputFirst.class);
        Activity auth = AppHost.next();
        SignedIn.fill(auth.getWindow().getDecorView(), "observer", "observer123", "10001");
        shadowOf(auth).clickMenuItem(R.string.auth_enter_button);
        // Login finishes asynchronously; the login screen finishing marks its end.
        AppHost.waitUntil(auth::isFinishing);
        // The activity started between the login screen and the observer is skipped.
        AppHost.next();
        ObserverActivity observer = (ObserverActivity) AppHost.next();
        AppHost.waitUntil(() -> MySafe.getTerminals().size() == 14 && MySafe.getTerminals().get(2014).getName() != null);
        if (grouped)
            GroupsAdapter.updateGroups();
        return observer;
    }

    static Fragment shown(ObserverActivity a) {
        return a.getSupportFragmentManager().findFragmentById(R.id.frameContent);
    }

    static ListView list(Activity a) {
        // Runs pending main-looper work first, so adapter changes the app has posted are applied
        // before the views are read.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // PeriodSelectorActivity holds its list under a different id from every other screen.
        ListView lv = a.findViewById(a instanceof PeriodSelectorActivity ? R.id.listView : R.id.list);
        // Robolectric lays nothing out by itself. Measuring 1000 wide and up to 20000 tall, then
        // laying out, creates child views for every row that fits, which rows() and click() read
        // with getChildAt.
        lv.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.AT_MOST));
        lv.layout(0, 0, 1000, 20000);
        return lv;
    }

    /** The texts of each row of the list, one string a row. */
    static List<String> rows(Activity a) {
        ListView lv = list(a);
        List<String> rows = new ArrayList<>();
        // Only the laid-out children are read, so rows beyond the 20000-pixel height would not
        // appear.
        for (int i = 0; i < lv.getChildCount(); i++)
            rows.add(texts(lv.getChildAt(i), new StringBuilder()).toString().trim());
        return rows;
    }

    /** Appends the texts of the shown views under v, each followed by " | ". */
    static StringBuilder texts(View v, StringBuilder sb) {
        // A view that is not visible is skipped together with its whole subtree. A visible
        // TextView adds its text, so a title and a count give "Остановлены | 3 терминала | ".
        if (v.getVisibility() == View.VISIBLE && v instanceof TextView)
            sb.append(((TextView) v).getText()).append(" | ");
        if (v.getVisibility() == View.VISIBLE && v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
                texts(((ViewGroup) v).getChildAt(i), sb);
        return sb;
    }

    /** Taps the row whose texts start with rowStart. */
    static void click(Activity a, String rowStart) {
        List<String> rows = rows(a);
        // The first row that matches wins; the list is fetched and laid out again so that child i
        // is row i when clicked.
        for (int i = 0; i < rows.size(); i++)
            if (rows.get(i).startsWith(rowStart)) {
                ListView lv = list(a);
                // Passes the adapter's id for the row so that listeners keyed on item ids behave
                // as for a real tap.
                lv.performItemClick(lv.getChildAt(i), i, lv.getAdapter().getItemId(i));
                shadowOf(android.os.Looper.getMainLooper()).idle();
                return;
            }
        // On failure, the message lists the rows that were seen.
        throw new AssertionError(rowStart + " not in " + rows);
    }

    @Test
    public void groupsShowTheTerminalsAndPullToRefreshFetchesAgain() {
        ObserverActivity a = login(true);
        List<String> rows = rows(a);
        // Each row is cut before its second " | ", keeping the group name and count; "Остановлены
        // | 3 терминала | 63,450.00 RUR |" becomes "Остановлены | 3 терминала".
        List<String> counts = new ArrayList<>();
        for (String row : rows)
            counts.add(row.substring(0, row.indexOf(" | ", row.indexOf(" | ") + 3)));
        assertEquals("[Нет связи | 1 терминал, Остановлены | 3 терминала, Нет платежей | 1 терминал, Ошибки принтера | 1 терминал, "
                + "Ошибки купюроприёмника | 2 терминала, Ошибки | 1 терминал, Ошибки диска | 1 терминал, Кончается бумага | 1 терминал, "
                + "Кассета заполнена | 1 терминал, Предупреждения | 5 терминалов, Работают | 6 терминалов, Давно нет связи | 1 терминал, "
                + "Все терминалы | 14 терминалов]", counts.toString());
        assertTrue(rows.toString(), rows.contains("Остановлены | 3 терминала | 63,450.00 RUR |"));
        assertTrue(rows.toString(), rows.contains("Кассета заполнена | 1 терминал | 940,730.00 RUR |"));
        // Row 12 is the last of the 13 rows, the all-terminals group, with its summed cash and
        // note count.
        assertTrue(rows.get(12), rows.get(12).startsWith("Все терминалы | 14 терминалов | 1,195,230.00 RUR | RUR | Купюры | 2851 | шт. | 1,192,700 |"));

        Terminal t = MySafe.getTerminals().get(2001);
        long before = t.getLastUpdate().getTime();
        // Waits for the clock to move past the stored time so that the refetch gives a later
        // last-update time.
        AppHost.waitUntil(() -> System.currentTimeMillis() > before + 5);
        ((QiwiGroupsFragment) shown(a)).onRefresh();
        AppHost.waitUntil(() -> t.getLastUpdate().getTime() > before);
    }

    /** Long-presses the row as a user does and picks the context menu's only item, which must be title. */
    static void contextMenu(ListView lv, int row, String title) {
        // Returns true only when a menu was shown; Robolectric shows it as an AlertDialog whose
        // first item is checked against title before it is clicked.
        assertTrue(lv.showContextMenuForChild(lv.getChildAt(row)));
        AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(title, shadowOf(menu).getAdapter().getItem(0).toString());
        shadowOf(menu).clickOnItem(0);
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    @Test
    public void groupTerminalsSearchSelectAndHide() {
        ObserverActivity a = login(true);
        click(a, "Остановлены");
        assertTrue(shown(a) instanceof QiwiTerminalsFragment);
        List<String> rows = rows(a);
        assertEquals(3, rows.size());
        assertTrue(rows.toString(), rows.contains("Почта | Терминал не работает | Остановлен: ошибка устройств | Баланс SIM: 150.00 | Локальная сеть | Сторожевой таймер: вкл. | 2004 | 21,150.00 RUR | Купюр: 62 |"));
        assertTrue(rows.toString(), rows.contains("Автостанция | Терминал не работает | Замятие купюры | Баланс SIM: 150.00 | Сигнал: 70% | Сторожевой таймер: вкл. | 2006 | 21,150.00 RUR | Купюр: 62 |"));

        SearchView search = (SearchView) shadowOf(a).getOptionsMenu().findItem(R.id.action_search).getActionView();
        // Search matches names regardless of case ("АПТ" finds "Аптека") and also matches terminal
        // ids ("2006").
        search.setQuery("АПТ", false);
        rows = rows(a);
        assertEquals(1, rows.size());
        assertTrue(rows.get(0), rows.get(0).startsWith("Аптека |"));
        search.setQuery("2006", false);
        assertTrue(rows(a).get(0).startsWith("Автостанция |"));
        // An empty query brings all three rows back.
        search.setQuery("", false);

        ListView lv = list(a);
        // In select mode a tap toggles a row instead of opening it. The hide item then acts on
        // every selected terminal, here 2004 and 2006, which leaves only Аптека.
        contextMenu(lv, 0, "Выбрать терминалы");
        click(a, "Почта");
        click(a, "Автостанция");
        contextMenu(lv, 1, "Скрыть терминал");
        assertTrue(MySafe.getTerminals().get(2004).isHidden());
        assertTrue(MySafe.getTerminals().get(2006).isHidden());
        rows = rows(a);
        assertEquals(1, rows.size());
        assertTrue(rows.get(0).startsWith("Аптека |"));

        ToggleButtonCellData.setState(24, ToggleButtonCellData.HIDE_EMPTY); // groups settings: hidden group shown when not empty
        // Back on the groups list, which recounts after the hiding.
        a.getSupportFragmentManager().popBackStackImmediate();
        rows = rows(a);
        // The stopped group drops to its one visible terminal.
        assertTrue(rows.toString(), rows.contains("Остановлены | 1 терминал | 21,150.00 RUR |"));
        click(a, "Скрытые терминалы | 2 терминала");
        lv = list(a);
        contextMenu(lv, 0, "Выбрать терминалы");
        click(a, "Автостанция");
        // The show item unhides the selected Автостанция; one terminal stays hidden.
        contextMenu(lv, 0, "Показать терминал");
        rows = rows(a);
        assertEquals(1, rows.size());
        assertFalse(MySafe.getTerminals().get(2006).isHidden());
        a.getSupportFragmentManager().popBackStackImmediate();
        // Two terminals at 21,150.00 each make the 42,300.00 sum.
        assertTrue(rows(a).contains("Остановлены | 2 терминала | 42,300.00 RUR |"));
    }

    /** Logs in and opens the terminal's details from its row in the group. */
    static ObserverActivity details(String group, String terminal) {
        ObserverActivity a = login(true);
        click(a, group);
        click(a, terminal);
        return a;
    }
    @Test
    public void detailsRefreshAndShowTheTerminal() {
        ObserverActivity a = details("Ошибки диска", "Поликлиника");
        assertTrue(shown(a) instanceof QiwiTerminalFragment);
        // Client software arrives with the detail fetch that opening the screen starts; waiting on
        // it ensures the version texts are present.
        AppHost.waitUntil(() -> MySafe.getTerminals().get(2010).getClientSoftware() != null);
        String shown = texts(shown(a).getView(), new StringBuilder()).toString();
        assertTrue(shown, shown.startsWith("Есть предупреждения | Терминал: Поликлиника (2010) | Клин, Гагарина, 9 | Неполадки жёсткого диска |"));
        assertTrue(shown, shown.contains("| Сумма: | 21,150.00 RUR |"));
        assertTrue(shown, shown.contains("| Принтер | Исправен | Модель: Термопринтер TP-80 |"));
        assertTrue(shown, shown.contains("| Модем | Модель: GSM-модем M-35 | Уровень сигнала: 77 | Оператор: 25001 | Баланс SIM: 150.00 |"));
        assertTrue(shown, shown.contains("| Жёсткий диск | Неисправен | Модель: HDD-160 | Температура: 55 |"));
        assertTrue(shown, shown.endsWith("| Версия: | Браузер: 8.0 | Клиентское ПО: 2.9.1 | Flash: 11.2 | Интерфейс: 3.4 | ОС: ОС 5.1 SP3 | "));

        // a pull before the service connects; a terminal not stored offers no requests
        a.getSupportFragmentManager().beginTransaction().replace(R.id.frameContent, QiwiTerminalFragment.newInstance(MySafe.getTerminals().get(2010))).commitNow();
        ((QiwiTerminalFragment) shown(a)).onRefresh();
        // A fragment made from id 1 has no stored terminal behind it, so the request items are
        // left out of its menu.
        a.getSupportFragmentManager().beginTransaction().replace(R.id.frameContent, QiwiTerminalFragment.newInstance(1)).commitNow();
        AppHost.waitUntil(() -> true);
        assertNull(shadowOf(a).getOptionsMenu().findItem(R.string.terminal_request_menu_logs));

        Terminal t = new Terminal(2015); // a disk model reported without its status
        AttributesImpl settings = new AttributesImpl();
        settings.addAttribute("", "HddModel", "HddModel", "CDATA", "HDD-80");
        t.setGetTerminalsSettings(settings);
        // Built straight from a TerminalDetailView; the settings carry only HddModel, so the disk
        // status shows as unknown.
        shown = texts(new TerminalDetailView(a, t, null).getView(), new StringBuilder()).toString();
        assertTrue(shown, shown.contains("| Жёсткий диск | Неизвестно | Модель: HDD-80 |"));
    }

    /** Cash as the groups' sums add it up, with a currency of notes and no coins. */
    @Test
    public void cashWithNotesOnlyAddsCopiesAndCompares() {
        // Each call builds a new Cash from one cursor row of currency 643, type 1, value 10000 and
        // count 2, with the columns named as Cash.load reads them.
        Supplier<Cash> notesOnly = () -> {
            MatrixCursor rows = new MatrixCursor(new String[] {"mCurrency", "mType", "mValue", "mCount"});
            rows.addRow(new Object[] {643, 1, 10000, 2});
            Cash cash = new Cash();
            cash.load(rows);
            rows.close();
            return cash;
        };
        assertEquals(0, notesOnly.get().getCurrencyAt(0).getCoinsNominals());
        Cash a = notesOnly.get(), b = new Cash();
        // An empty Cash differs from a loaded one.
        assertFalse(a.equals(b));
        b.copyFrom(a);
        // A copy equals a separately loaded Cash, so equality compares contents.
        assertTrue(notesOnly.get().equals(b));
        long once = a.getSummMap().get(643);
        a.addCash(b);
        // Adding a Cash equal to itself doubles that currency's sum: once plus once gives 2 *
        // once.
        assertEquals(2 * once, (long) a.getSummMap().get(643));
    }


    @Test
    public void commandsAreSentAfterTheirConfirmation() {
        // The Почта row is terminal 2004, as each command's terminal field shows.
        ObserverActivity a = details("Остановлены", "Почта");
        int[] items = {R.string.terminal_request_menu_softrestart, R.string.terminal_request_menu_restart, R.string.terminal_request_menu_switchoff};
        String[] questions = {"Перезапустить ПО терминала Почта?", "Перезагрузить терминал Почта?", "Выключить терминал Почта?"};
        String[] commands = {"restartClientSoftware", "rebootTerminal", "disableTerminal"};
        for (int i = 0; i < 3; i++) {
            // Reset so that the wait below sees this round's toast, not the previous one.
            ShadowToast.reset();
            shadowOf(a).clickMenuItem(items[i]);
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            assertEquals(questions[i], shadowOf(dialog).getMessage().toString());
            // While the dialog is open the gateway still has only the i commands from earlier
            // rounds; the command is sent only after OK.
            assertEquals(i, host.gateway().commands().size());
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            AppHost.waitUntil(() -> ShadowToast.getLatestToast() != null);
            assertEquals("Команда отправлена", ShadowToast.getTextOfLatestToast());
            Map<String, String> c = host.gateway().commands().get(i);
            assertEquals(commands[i], c.get("command"));
            assertEquals("2004", c.get("terminal"));
        }
        shadowOf(a).clickMenuItem(R.string.terminal_request_menu_restart);
        // Cancelling the dialog sends nothing; the count stays at 3.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(3, host.gateway().commands().size());

        // two restarts asked for before either is sent keep their own terminals
        Observable<Boolean> first = host.service().terminalManage(2004, TerminalRequestElement.softRestart.withParams(MySafe.getTerminals().get(2004).prepare()));
        host.service().terminalManage(2010, TerminalRequestElement.softRestart.withParams(MySafe.getTerminals().get(2010).prepare())).subscribe();
        first.subscribe();
        AppHost.waitUntil(() -> host.gateway().commands().size() == 5);
        assertEquals(new TreeSet<>(Arrays.asList("2004", "2010")),
                new TreeSet<>(Arrays.asList(host.gateway().commands().get(3).get("terminal"), host.gateway().commands().get(4).get("terminal"))));
    }

    /** Enters text in the text editor and saves it. */
    static void type(String text, Activity edit) {
        ((EditText) edit.findViewById(R.id.edittext)).setText(text);
        edit.findViewById(R.id.et_save).performClick();
    }

    /** Picks the details menu's item that opens a request by e-mail. */
    static Activity request(ObserverActivity a, int item) {
        shadowOf(a).clickMenuItem(item);
        Activity r = AppHost.next();
        assertTrue(r instanceof QiwiTerminalRequestActivity);
        return r;
    }

    @Test
    public void requestsByEmail() {
        ObserverActivity a = details("Ошибки диска", "Поликлиника");
        Activity r = request(a, R.string.terminal_request_menu_logs);
        // Sending without an address only shows a toast.
        r.findViewById(R.id.button).performClick();
        assertEquals("Укажите адрес эл. почты", ShadowToast.getTextOfLatestToast());
        click(r, "Эл. почта");
        SignedIn.pick(r, e -> type("admin@example.org", e));
        click(r, "Период");
        SignedIn.pick(r, p -> click(p, "Неделя"));
        // Each row shows its chosen value: the terminal, the address and the period.
        assertEquals("[Терминал | Поликлиника |  | 2010 |, Эл. почта | admin@example.org |  |  |, Период | Неделя |  |  |]", rows(r).toString());
        // Nothing reaches the gateway until the send button is pressed with all fields filled.
        assertTrue(host.gateway().commands().isEmpty());
        r.findViewById(R.id.button).performClick();
        AppHost.waitUntil(r::isFinishing);
        Map<String, String> c = host.gateway().commands().get(0);
        assertEquals("requestLog", c.get("command"));
        assertEquals("2010", c.get("terminal"));
        assertEquals("admin@example.org", c.get("e-mail"));
        // A week means date-from is seven days before today at 00:00:00 and date-to is today at
        // 23:59:59, compared in UTC on the first 19 characters.
        LocalDate today = LocalDate.now(ZoneOffset.UTC);
        assertEquals(today.minusDays(7) + "T00:00:00", c.get("date-from").substring(0, 19));
        assertEquals(today + "T23:59:59", c.get("date-to").substring(0, 19));

        r = request(a, R.string.terminal_request_menu_process); // the e-mail is remembered
        r.findViewById(R.id.button).performClick();
        AppHost.waitUntil(r::isFinishing);
        assertEquals("{command=requestProcessList, terminal=2010, e-mail=admin@example.org, login=observer}", host.gateway().commands().get(1).toString());

        r = request(a, R.string.terminal_request_menu_zreport);
        r.findViewById(R.id.button).performClick();
        // A Z-report request is refused until its number is filled in.
        assertEquals("Укажите номер Z-отчёта", ShadowToast.getTextOfLatestToast());
        click(r, "Номер Z-отчёта");
        SignedIn.pick(r, e -> type("42", e));
        r.findViewById(R.id.button).performClick();
        AppHost.waitUntil(r::isFinishing);
        assertEquals("{command=requestZReport, terminal=2010, e-mail=admin@example.org, id=42, login=observer}", host.gateway().commands().get(2).toString());
    }
}
