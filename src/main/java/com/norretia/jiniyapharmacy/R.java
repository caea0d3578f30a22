package com.norretia.jiniyapharmacy;

public final class R {
  private R() {
  }

  public static final class array {
    private array() {
    }

    public static int filter_options = 2130903040;
  }

  public static final class color {
    private color() {
    }

    public static int black = 2131099681;

    public static int gray = 2131099742;

    public static int green = 2131099743;

    public static int red = 2131100410;

    public static int white = 2131100425;
  }

  public static final class drawable {
    private drawable() {
    }

    public static int bg_circle_green = 2131230842;

    public static int bg_circle_red = 2131230843;

    public static int border_button = 2131230844;

    public static int btn_rounded = 2131230853;

    public static int circle_background = 2131230854;

    public static int edittext_bg = 2131230860;

    public static int ic_arrow_back = 2131230861;

    public static int ic_arrow_right = 2131230863;

    public static int ic_download = 2131230872;

    public static int ic_launcher_background = 2131230874;

    public static int ic_launcher_foreground = 2131230875;

    public static int ic_phone = 2131230883;

    public static int ic_receive = 2131230884;

    public static int ic_send = 2131230886;

    public static int ic_user = 2131230887;

    public static int input_background = 2131230889;

    public static int input_background_normal = 2131230890;

    public static int round_bg = 2131230963;
  }

  public static final class id {
    private id() {
    }

    public static int app_name = 2131296337;

    public static int bottomNav = 2131296354;

    public static int btnAction = 2131296359;

    public static int btnBack = 2131296360;

    public static int btnDelete = 2131296361;

    public static int btnEdit = 2131296362;

    public static int btnMatch = 2131296363;

    public static int btnNext = 2131296364;

    public static int btnReport = 2131296365;

    public static int btnSave = 2131296366;

    public static int btnSubmit = 2131296367;

    public static int btnUpdate = 2131296368;

    public static int btnView = 2131296369;

    public static int btn_change_password = 2131296370;

    public static int confirmBtn = 2131296395;

    public static int customAppBar = 2131296409;

    public static int customerContainer = 2131296411;

    public static int dilampelam = 2131296426;

    public static int drawerView = 2131296442;

    public static int drawer_layout = 2131296443;

    public static int etAmount = 2131296459;

    public static int etGave = 2131296460;

    public static int etGot = 2131296461;

    public static int etName = 2131296462;

    public static int etNote = 2131296463;

    public static int etPhone = 2131296464;

    public static int etSearch = 2131296465;

    public static int et_confirm_password = 2131296466;

    public static int et_new_password = 2131296467;

    public static int et_old_password = 2131296468;

    public static int fabAddCustomer = 2131296472;

    public static int icon = 2131296506;

    public static int imgIconParent = 2131296512;

    public static int itemRoot = 2131296520;

    public static int ivBack = 2131296522;

    public static int ivDownload = 2131296523;

    public static int ivMenu = 2131296524;

    public static int iv_back = 2131296525;

    public static int iv_download = 2131296526;

    public static int ivback = 2131296527;

    public static int layout_cashbox = 2131296532;

    public static int layout_note = 2131296533;

    public static int layout_stock = 2131296534;

    public static int loginBtn = 2131296543;

    public static int logo = 2131296544;

    public static int main = 2131296546;

    public static int menu_buysell = 2131296572;

    public static int menu_delete = 2131296573;

    public static int menu_due = 2131296574;

    public static int menu_edit = 2131296575;

    public static int menu_expense = 2131296576;

    public static int menu_report = 2131296577;

    public static int menu_setting = 2131296578;

    public static int nameEditText = 2131296613;

    public static int nav_cashbox = 2131296614;

    public static int nav_home = 2131296615;

    public static int nav_menu = 2131296616;

    public static int passwordEditText = 2131296661;

    public static int phoneEditText = 2131296667;

    public static int progressBar = 2131296672;

    public static int radioCustomer = 2131296676;

    public static int radioSupplier = 2131296677;

    public static int recyclerCash = 2131296680;

    public static int recyclerDue = 2131296681;

    public static int recyclerExpense = 2131296682;

    public static int recyclerPurchaseSale = 2131296683;

    public static int recyclerReport = 2131296684;

    public static int savenumber = 2131296695;

    public static int searchSection = 2131296704;

    public static int spinnerFilter = 2131296735;

    public static int submitBtn = 2131296755;

    public static int topBar = 2131296794;

    public static int topOptions = 2131296795;

    public static int totalSummary = 2131296797;

    public static int tvAmount = 2131296810;

    public static int tvBalance = 2131296811;

    public static int tvBuy = 2131296812;

    public static int tvCashboxCash = 2131296813;

    public static int tvCashboxLabel = 2131296814;

    public static int tvCurrentCash = 2131296815;

    public static int tvCustomerCount = 2131296816;

    public static int tvDate = 2131296817;

    public static int tvDifferenceAmount = 2131296818;

    public static int tvDifferenceLabel = 2131296819;

    public static int tvDueCollect = 2131296820;

    public static int tvGave = 2131296821;

    public static int tvGot = 2131296822;

    public static int tvIcon = 2131296823;

    public static int tvInitial = 2131296824;

    public static int tvInstruction = 2131296825;

    public static int tvMessage = 2131296826;

    public static int tvName = 2131296827;

    public static int tvPaymentGiven = 2131296828;

    public static int tvPhone = 2131296829;

    public static int tvSelectedDate = 2131296830;

    public static int tvSell = 2131296831;

    public static int tvTime = 2131296832;

    public static int tvTitle = 2131296833;

    public static int tvTodayGave = 2131296834;

    public static int tvTodayGot = 2131296835;

    public static int tvTodaySell = 2131296836;

    public static int tvToolbarTitle = 2131296837;

    public static int tvTotal = 2131296838;

    public static int tvTotalBuy = 2131296839;

    public static int tvTotalDibe = 2131296840;

    public static int tvTotalGave = 2131296841;

    public static int tvTotalGiven = 2131296842;

    public static int tvTotalGot = 2131296843;

    public static int tvTotalPabe = 2131296844;

    public static int tvTotalSell = 2131296845;

    public static int tv_customer_name = 2131296846;

    public static int tv_due_amount = 2131296847;

    public static int tv_toolbar_title = 2131296848;
  }

  public static final class layout {
    private layout() {
    }

    public static int activity_add_customer = 2131492892;

    public static int activity_cash_entry_edit = 2131492893;

    public static int activity_cash_entry_form = 2131492894;

    public static int activity_cashbox = 2131492895;

    public static int activity_cashbox_report = 2131492896;

    public static int activity_customer_detail = 2131492897;

    public static int activity_due = 2131492898;

    public static int activity_edit_customer = 2131492899;

    public static int activity_edit_delete = 2131492900;

    public static int activity_expense = 2131492901;

    public static int activity_login = 2131492902;

    public static int activity_main = 2131492903;

    public static int activity_match = 2131492904;

    public static int activity_match_result = 2131492905;

    public static int activity_note = 2131492906;

    public static int activity_purchase_sale = 2131492907;

    public static int activity_report = 2131492908;

    public static int activity_settings = 2131492909;

    public static int activity_splash = 2131492910;

    public static int activity_stock = 2131492911;

    public static int item_cash_report = 2131492930;

    public static int item_cashbox = 2131492931;

    public static int item_customer = 2131492932;

    public static int item_due_row = 2131492933;

    public static int item_expense_row = 2131492934;

    public static int item_purchase_sale_row = 2131492935;

    public static int item_sc_row = 2131492936;
  }

  public static final class menu {
    private menu() {
    }

    public static int menu_customer_detail = 2131623936;
  }

  public static final class mipmap {
    private mipmap() {
    }

    public static int ic_launcher = 2131689472;

    public static int ic_launcher_foreground = 2131689473;

    public static int ic_launcher_round = 2131689474;
  }

  public static final class string {
    private string() {
    }

    public static int app_name = 2131820572;
  }

  public static final class style {
    private style() {
    }

    public static int Base_Theme_JiniyaPharmacy = 2131886169;

    public static int Theme_JiniyaPharmacy = 2131886632;
  }

  public static final class xml {
    private xml() {
    }

    public static int backup_rules = 2132017152;

    public static int data_extraction_rules = 2132017153;

    public static int file_paths = 2132017154;
  }
}
