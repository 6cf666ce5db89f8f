/*
 * Shows a paged, newest-first list of opera videos kept in a local LitePal database, fills that
 * database by scraping a listing page with Jsoup, and opens PlayActivity for a tapped row. At
 * startup the bundled database is copied from assets, and the list is built only from rows already
 * stored. A pull-down refresh or the Home drawer item runs upDataBase on a worker thread, and
 * handler then rebuilds the list on the main thread. loadPageNum is shared state: each pull-up
 * adds ten rows to the query limit, and a refresh resets it to one. Cover images are cached as
 * JPEG files in the external cache directory, named after a hyphenated fragment of the video path.
 */
package science.iscier.jinju;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.design.widget.NavigationView;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;
import org.litepal.crud.DataSupport;
import org.litepal.tablemanager.Connector;

import science.iscier.jinju.Data.JinJu;
import science.iscier.jinju.Data.JinJuAdapter;

public class MainActivity extends AppCompatActivity
        implements NavigationView.OnNavigationItemSelectedListener {

    /**
     * Number of ten-row pages shown; listViewUpData queries pageNum*10 rows, so 3 shows the newest
     * 30.
     */
    private int loadPageNum = 1;

    /**
     * Background job that scrapes and saves new rows, then signals handler. upDataBase does
     * network I/O, so it must not run on the main thread, and the signal is sent only after it
     * returns so the reload sees the new rows.
     */
    Runnable initOperas = new Runnable() {
        @Override
        public void run() {
            upDataBase();
            handler.sendEmptyMessage(0);
        }
    };

    /**
     * Created together with the activity, so it is bound to the main thread's looper, where views
     * may be touched. Any message, whatever its what value, rebuilds the list with the current
     * loadPageNum.
     */
    Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            listViewUpData(loadPageNum);
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        //创建程序时产生动作
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        //初始化数据库
        //（从Assets复制数据库）
        try {
            // Only when no database file is there yet, so rows saved in earlier sessions stay.
            if (!getDatabasePath("JinJuStore.db").exists()) {
                copyAssetsDBToDB(this,"JinJuStore.db");
            }
        } catch (IOException e){
            e.printStackTrace();
        }
        //（数据库不存在则新建）
        File jinJuDB = getDatabasePath("JinJuStore.db");
        if(!jinJuDB.exists()){
            Connector.getDatabase();
            System.out.println("创建数据库");
        }

        //设置侧滑菜单
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.setDrawerListener(toggle);
        toggle.syncState();
        NavigationView navigationView = (NavigationView) findViewById(R.id.nav_view);
        navigationView.setCheckedItem(R.id.nav_home);
        navigationView.setNavigationItemSelectedListener(this);

        //初始化listView
        listViewUpData(loadPageNum);

        //初始化SwipeRefreshLayout
        homeSwipeLayout = (SwipeRefreshView) findViewById(R.id.home_swipe_refresh);
        homeSwipeLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                Toast.makeText(MainActivity.this, "正在刷新，请稍后...", Toast.LENGTH_SHORT).show();
                homeSwipeLayout.setRefreshing(true);
                Log.d("Swipe", "Refreshing Number");
                //下拉刷新
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        loadPageNum = 1;
                        new Thread(initOperas).start();
                        listViewUpData(loadPageNum);
                        homeSwipeLayout.setRefreshing(false);
                    }
                }, 3000);
            }
        });
        homeSwipeLayout.setOnLoadListener(new SwipeRefreshView.OnLoadListener() {
            @Override
            public void onLoad() {
                //上拉加载
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        loadPageNum++;
                        System.out.println("上拉加载"+loadPageNum);
                        listViewUpData(loadPageNum);
                        homeSwipeLayout.setLoading(false);
                    }
                }, 3000);
            }
        });

    }

    @Override
    public void onBackPressed() {
        // Back first closes an open drawer; only with the drawer already closed does it leave the
        // activity.
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The settings item is consumed with no action; every other item goes to the default
        // handling.
        int id = item.getItemId();
        if (id == R.id.action_settings) {
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
    @SuppressWarnings("StatementWithEmptyBody")
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Home starts a background scan, Downloaded and Star do nothing, and About opens
        // AboutActivity. The drawer is closed in every case, and returning true shows the item as
        // selected.
        Intent menuIntent = new Intent();
        int id = item.getItemId();
        if (id == R.id.nav_home) {
            // Handle the home action
            new Thread(initOperas).start();
        } else if (id == R.id.nav_downloaded) {

        } else if (id == R.id.nav_star) {

        } else if (id == R.id.nav_about) {
            menuIntent.setClass(MainActivity.this,AboutActivity.class);
            startActivity(menuIntent);
        }
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }

    private SwipeRefreshView homeSwipeLayout;
    //下拉刷新

    @Override
    public void onResume(){
        super.onResume();
        // onResume and onPause call MobclickAgent as a pair, so the analytics library sees when
        // each visit starts and ends.
        MobclickAgent.onResume(this);
        //统计时长
    }
    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);

    }

    public static Bitmap getBitmapFromHttp(String urlpath) {
        // Blocking download that returns null when opening or reading the connection throws, or
        // when the stream does not decode as an image. It is called here only from worker threads
        // (upDataBase and DownLoadNonExistImg), since it may wait up to 6000 ms to connect.
        Bitmap bitmap = null;
        URL imgUrl = null;
        try {
            imgUrl = new URL(urlpath);
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
        try {
            HttpURLConnection conn = (HttpURLConnection) imgUrl.openConnection();
            conn.setConnectTimeout(6000);//设置超时
            conn.setDoInput(true);
            conn.setUseCaches(true);//设置缓冲
            conn.connect();
            InputStream is = conn.getInputStream();//获得图片的数据流
            bitmap = BitmapFactory.decodeStream(is);
            is.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return bitmap;
    }

    //保存图片到本地
    public void cacheImg(Bitmap bitmap,String imgName){
        // A failed download gives null: save nothing, so the cover is fetched again next time.
        if (bitmap == null) {
            return;
        }
        // Writes the bitmap as JPEG at quality 100 into the external cache directory under
        // imgName; later scans test that same path with File.exists to skip the download.
        File cacheDir=null;
        try {
            cacheDir = getExternalCacheDir();
            File imgFile = new File(cacheDir, imgName);
            FileOutputStream fileOutputStream = new FileOutputStream(imgFile);
            bitmap.compress(Bitmap.CompressFormat.JPEG,100,fileOutputStream);
            fileOutputStream.close();
        } catch (IOException e){
            e.printStackTrace();
        }
    }

    public  int dataS2int(String dataString){
        // Keeps only the digits and parses them: a match like 1234年56月78 becomes 12345678, so
        // fixed-width year-month-day text maps to integers that sort in date order.
        String timeString = "";
        if (dataString==null||"".equals(dataString.trim())){
        }else {
            for (int i = 0;i < dataString.length();i++){
                if (dataString.charAt(i)>= '0'&&dataString.charAt(i)<='9'){
                    timeString += dataString.charAt(i);
                }
            }
        }
        return Integer.parseInt(timeString);
    }
    //时间类型的转换

    //字符串转整数，无法转换时返回10000
    public int selectInt(String s){
        int i = 10000;
        try {
            i = Integer.parseInt(s);
        } catch (NumberFormatException e){
        }
        return i;
    }

    //从Assets复制数据库
    public static void copyAssetsDBToDB(Context context,String databaseName)throws IOException{
        // 存放路径
        String path = context.getDatabasePath(databaseName).getParent();
        Log.i("tag", "path---->" + path);
        // The databases directory may not exist on first run, so it is created before the target
        // file is opened for writing.
        File dir = new File(path);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        InputStream is = context.getAssets().open(databaseName);
        //assets路径
        System.out.println("Assets"+context.getAssets());
        // 缓冲数据
        BufferedInputStream bis = new BufferedInputStream(is);
        // 输出流
        OutputStream os = new FileOutputStream(path + File.separator + databaseName);
        BufferedOutputStream bos = new BufferedOutputStream(os);
        // Copies in 2048-byte chunks; read returns -1 at the end of the asset, and only count
        // bytes of the last, partial chunk are written.
        byte[] buffer = new byte[2048];
        int count;
        while ((count = bis.read(buffer)) != -1) {
            bos.write(buffer, 0, count);
            }
        // 刷新
        bos.flush();
        // Flushing before close pushes the last buffered bytes into the database file.
        bis.close();
        bos.close();
    }

    //Jsoup爬取信息并更新数据库
    public synchronized void upDataBase(){
        try{
            // Must be called off the main thread, as initOperas does. Synchronized, so a refresh and
            // Home don't both find a link missing and save it twice. Any IOException ends the
            // whole scan, keeping rows already saved.
            Document doc = Jsoup.connect("http://www.sxrtv.com/content/d/f/").get();
            // Each matching list item is one entry whose link is fetched as its own page, so a
            // scan makes one request for the listing plus one per item.
            Elements els = doc.select("li.li2");
            for (Element el : els){
                Document videoDoc = Jsoup.connect("http://www.sxrtv.com"+el.select("a").attr("href")).get();
                //获取手机版和视频标题
                Elements videoLinkElem = videoDoc.select("div.joinmytv>a");
                //分隔手机版标签得到视频链接
                Pattern pattern = Pattern.compile("[.]tcloud[.]sxrtv[.]com/\\w+/\\w+/\\w+[-]\\w+[-]\\w+[-]\\w+[-]\\w+/");
                // The match is a path fragment that starts with a dot and ends with a slash; the
                // video and cover URLs below are built by putting a host prefix before it and a
                // file name after it.
                Matcher mVideoLink = pattern.matcher(videoLinkElem.toString());
                if (mVideoLink.find()){
                    //清理链接了
                    String link = mVideoLink.group(0);
                    //处理视频txt得到视频链接
                    String videoLink = "http://video"+link+"mp4h.mp4";
                    //处理封面图片链接
                    String imgLink = "http://media"+link+"t.jpg";
                    //JinJu类
                    JinJu mJinJu = new JinJu();
                    //取出打包图片文件名
                    Pattern imgNamePattern = Pattern.compile("\\w+[-]\\w+[-]\\w+[-]\\w+[-]\\w+");
                    // The hyphenated part of the fragment becomes imgName; the cover is cached as
                    // imgName + ".jpg", the same name that listViewUpData and DownLoadNonExistImg
                    // check.
                    Matcher imgNameMatcher = imgNamePattern.matcher(mVideoLink.group(0));
                    String imgName;
                    if (imgNameMatcher.find()){
                        imgName = imgNameMatcher.group(0);
                        //拼接图片文件名
                        String imgFileName = imgNameMatcher.group(0)+".jpg";
                        //检查图片是否存在
                        File img = new File(getExternalCacheDir()+"/"+imgFileName);
                        // Only covers not yet in the cache are downloaded.
                        if (!img.exists()){
                            //不存在则下载到本地
                            Bitmap bitmap = getBitmapFromHttp(imgLink);
                            cacheImg(bitmap,imgFileName);
                        }
                    }else {
                        // Without a hyphenated part there is no cache file name, so this
                        // placeholder is stored and no cover is downloaded.
                        imgName = "Image name is null";
                    }
                    //图片链接
                    System.out.println(imgLink);
                    //时间处理得到整数
                    //Pattern的点不能随便点
                    Pattern timePattern = Pattern.compile("\\d{4}年\\d{2}月\\d{2}");
                    // The date is searched in the item's text; dataS2int turns it into the integer
                    // the list sorts on, and 11111111 is stored when no date is found.
                    Matcher time = timePattern.matcher(el.text());
                    int videoTime;
                    if (time.find()){
                        videoTime = dataS2int(time.group(0));
                        System.out.println(dataS2int(time.group(0)));
                    }else {
                        videoTime = 11111111;
                        Log.e("时间","null");
                    }
                    //搜索数据库
                    List<JinJu> jinJuLib = DataSupport.where("videolink=?",videoLink).find(JinJu.class);
                    // The video link is the duplicate key: an entry whose link is already stored
                    // is skipped, so repeated scans add only new videos and never update old rows.
                    if (jinJuLib.isEmpty()){
                        mJinJu.setTitle(el.text());
                        mJinJu.setTime(videoTime);
                        mJinJu.setImgName(imgName);
                        mJinJu.setImgLink(imgLink);
                        mJinJu.setVideoLink(videoLink);
                        mJinJu.save();
                        System.out.println("数据库空" + jinJuLib.toString());
                    }
                }
            }
        }catch (IOException ex){
                ex.printStackTrace();
            }
    }

    protected void listViewUpData(int pageNum){
        // Sorted newest first by the integer time and limited to pageNum*10 rows. The query always
        // starts from the top, so each call reloads every shown row rather than appending.
        final List<JinJu> jinJus = DataSupport.order("time desc").limit(pageNum*10).find(JinJu.class);
        //异步下载没有的图片
        if((pageNum-1) > 0 ){
            for (JinJu m : jinJus) {
                File img = new File(getExternalCacheDir()+"/"+m.getImgName()+".jpg");
                if (!img.exists()){
                    //不存在则下载到本地
                    new DownLoadNonExistImg().execute(m.getImgName(), m.getImgLink());
                }
            }
        }
        JinJuAdapter adapter = new JinJuAdapter(MainActivity.this,
                R.layout.opera_item,jinJus);
        ListView listView = (ListView) findViewById(R.id.opera_list);
        listView.setAdapter(adapter);
        //加载更多配置
        if (pageNum >1){
            // Scrolls to 12 rows before the end of the loaded list, e.g. page 3 loads 30 rows and
            // selects row 18, near where the previous page ended.
            listView.setSelection((pageNum*10)-12);
        }
        System.out.println("页数"+pageNum);
        //设置item点击事件
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String clickVideoLink = jinJus.get(position).getVideoLink();
                Intent i = PlayActivity.newIntent(MainActivity.this,clickVideoLink);
                startActivity(i);
            }
        });
    }

    //异步下载没有的图片
    class DownLoadNonExistImg extends AsyncTask<String,Integer,Boolean>{

        @Override
        protected Boolean doInBackground(String... params) {
            // params[0] is the cover's file name without .jpg and params[1] is its URL. Existence
            // is checked again because upDataBase or another task may have cached the file after
            // this task was queued; true is returned whether or not a file was written.
            File img = new File(getExternalCacheDir()+"/"+params[0]+".jpg");
            if (!img.exists()) {
                //不存在则下载到本地
                Bitmap bitmap = getBitmapFromHttp(params[1]);
                cacheImg(bitmap, params[0] + ".jpg");
            }
            System.out.println("下载图片"+params[0]);
            return true;
        }
    }

    float scrolledX,scrolledY;
}
