/*
 * Demo screen combining several widgets: a WebSocket client whose send button and callbacks all
 * write to one shared StringBuilder log shown in logView, two verification-code inputs that toast
 * the finished code, a full-width image scaled by a fixed ratio, and a list that grows by 40
 * entries when scrolled down near its end. onCreate must call initViews first, because every later
 * step reads the view fields it fills. Socket callbacks run off the main thread, so each of them
 * hands its log update to the main thread, either through runOnUiThread or through messageHandler.
 */
package com.lk.produce;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.google.android.material.snackbar.Snackbar;
import com.lk.produce.util.VerCodeInputView;
import com.wynsbin.vciv.VerificationCodeInputView;

import java.net.URI;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.handshake.ServerHandshake;

public class TestActivity extends AppCompatActivity {

    public RecyclerView recyclerView;
    public List<String> items;
    public StringAdapter adapter;
    public VerCodeInputView codeInputView;
    public VerificationCodeInputView verificationCodeView;
    public ImageView imageView;
    public TextView logView, sendButton;
    public EditText messageInput;
    public WebSocketClient webSocketClient;
    /**
     * Guards against starting another append while one is in progress; the scroll listener sets it
     * and appendItems clears it.
     */
    public boolean loading = false;//是否正在加载


    /**
     * The scroll listener fires when at most prefetchCount/2 items follow the last visible one;
     * with 2 this is integer division giving 1.
     */
    public int prefetchCount = 2; //指定预加载的item量


    /**
     * Single growing log shared by all socket callbacks and the send button; it is never trimmed,
     * and its whole text is set into logView after each append.
     */
    public StringBuilder logBuilder = new StringBuilder();
    /**
     * Created while the activity is being constructed on the main thread, so handleMessage runs
     * there; msg.obj must be non-null, and onMessage always puts the received text in it.
     */
    public Handler messageHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            logBuilder.append("服务器返回数据：");
            logBuilder.append(msg.obj.toString());
            logBuilder.append("\n");
            logView.setText(logBuilder.toString());
            return true;
        }
    });



    /**
     * Fills the view fields used later in onCreate; it has to run after setContentView, or
     * findViewById finds no views.
     */
    public final void initViews() {
        recyclerView = findViewById(R.id.recyclerView);
        codeInputView = findViewById(R.id.code_input_view);
        verificationCodeView = findViewById(R.id.vciv_verification);

        EditText etInput = findViewById(R.id.et_input);

        logView = findViewById(R.id.tv_log);
        messageInput = findViewById(R.id.et_message);
        sendButton = findViewById(R.id.btn_send);
        sendButton = findViewById(R.id.btn_send);
        etInput = findViewById(R.id.et_input);

        WebView myWebView = findViewById(R.id.webview);
        imageView = findViewById(R.id.iv_ic);


    }

    /**
     * Adds 40 entries labelled 0 to 39, so labels repeat the first 20, then clears loading and
     * redraws the whole list with notifyDataSetChanged.
     */
    public final void appendItems() {
        for (int i = 0; i < 40; i++) {
            items.add(i + "");
        }
        loading = false;
        adapter.notifyDataSetChanged();

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_test);

        initViews();
        // Screen width in pixels from the default display; the image gets exactly this width.
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        int width = dm.widthPixels;
        ViewGroup.LayoutParams params = imageView.getLayoutParams();
        //宽度按照屏幕大小全屏显示，高度根据宽度比进行缩放
        params.width = width;
        // Example: a 1080-pixel-wide screen gives (int)(1080 * 1.7786666) = 1920 pixels of height.
        params.height = (int) (width * 1.7786666f);
        imageView.setLayoutParams(params);
        imageView.setImageResource(R.drawable.ppt_onboarding);
        logView = findViewById(R.id.tv_log);
        messageInput = findViewById(R.id.et_message);
        //发送信息
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // 发送按钮的点击逻辑
                if (webSocketClient.isClosed() || webSocketClient.isClosing()) {
                    Snackbar.make(view, "Client正在关闭", Snackbar.LENGTH_SHORT).show();
                    // A closed client can't connect again; reconnect makes a new connection.
                    webSocketClient.reconnect();
                }
                // Until the connection is open, send would throw; the input stays for another tap.
                if (!webSocketClient.isOpen()) {
                    return;
                }
                // The input field is read twice, once to send and once for the log, and is cleared
                // only after both.
                webSocketClient.send(messageInput.getText().toString().trim());
                logBuilder.append("客户端发送消息：");
                logBuilder.append(new Date());
                logBuilder.append("\n");
                logBuilder.append(messageInput.getText().toString().trim());
                logBuilder.append("\n");
                logView.setText(logBuilder.toString());
                messageInput.setText("");
            }
        });
        // Taps only arrive after onCreate returns, and by then connect has been called on this
        // client, so the click listener never sees a null field.
        URI uri = URI.create("ws://192.168.1.199:8887");
        webSocketClient = new WebSocketClient(uri) {
            @Override
            public void onOpen(ServerHandshake handshakedata) {
                // 连接建立后的逻辑
                // The socket's callbacks run on its own thread; the log and its view belong to the
                // main thread.
                runOnUiThread(() -> {
                    logBuilder.append("onOpen at time：");
                    logBuilder.append(new Date());
                    logBuilder.append("服务器状态：");
                    logBuilder.append(handshakedata.getHttpStatusMessage());
                    logBuilder.append("\n");

                    logView.setText(logBuilder.toString());
                });
            }

            @Override
            public void onMessage(String message) {
                // 接收消息的逻辑

                //handler方式
                Message msg = Message.obtain();
                // Message.obtain takes a pooled message; the received text travels in obj to
                // messageHandler, which appends it on the main thread.
                msg.obj = message;
                messageHandler.sendMessage(msg);

            }


            @Override
            public void onClose(int code, String reason, boolean remote) {
                // 连接关闭后的逻辑
                runOnUiThread(() -> {
                    logBuilder.append("onClose at time：");
                    logBuilder.append(new Date());
                    logBuilder.append("\n");
                    logBuilder.append("onClose info:");
                    // code, reason and remote are appended with no separator, so code 1000, an
                    // empty reason and remote false appear as 1000false.
                    logBuilder.append(code);
                    logBuilder.append(reason);
                    logBuilder.append(remote);
                    logBuilder.append("\n");
                    logView.setText(logBuilder.toString());
                });

            }

            @Override
            public void onError(Exception ex) {
                // 连接错误时的逻辑
                runOnUiThread(() -> {
                    logBuilder.append("onError at time：");
                    logBuilder.append(new Date());
                    logBuilder.append("\n");
                    logBuilder.append(ex);
                    logBuilder.append("\n");
                    logView.setText(logBuilder.toString());
                });
            }

        };
        // connect starts the handshake on the client's own thread and returns at once; onOpen or
        // onError then reports the outcome.
        webSocketClient.connect();

        //验证码回调
        codeInputView.init();
        // init runs before the listener is attached; the listener toasts the whole code once all
        // cells are filled.
        codeInputView.setOnCompleteListener(new VerCodeInputView.OnCompleteListener() {
            @Override
            public void onComplete(String content) {
                Toast.makeText(TestActivity.this, "content：" + content, Toast.LENGTH_LONG).show();
            }


        });


        //验证码回调2
        verificationCodeView.setOnInputListener(new VerificationCodeInputView.OnInputListener() {
            @Override
            public void onComplete(String code) {

                Toast.makeText(TestActivity.this, "code：" + code, Toast.LENGTH_LONG).show();
            }

            @Override
            public void onInput() {

            }


        });

        // Starts the second code view with no code entered.
        verificationCodeView.clearCode();


        // Starts with 20 entries labelled 0 to 19; the adapter is given this same list, so
        // appendItems can add to it and then notify.
        items = new ArrayList<>();
        for (int i = 0; i < 20; i++) {
            items.add("" + i);
        }
        adapter = new StringAdapter(R.layout.item_today_list, items);
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                LinearLayoutManager linearLayoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                //【总数】
                int itemCount = linearLayoutManager.getItemCount();
                //【位置】
                int lastVisiblePosition = linearLayoutManager.findLastVisibleItemPosition();
                Log.d("TestActivity", "===" + "【总数】" + itemCount + "【位置】" + lastVisiblePosition);
                // Example: with 20 items and position 19 last visible, 20 - 19 = 1 <= 2/2, so a
                // downward scroll (dy > 0) loads more; scrolling up never does.
                if (itemCount - lastVisiblePosition <= prefetchCount/2 && dy > 0) {
                    if (loading) {
                        Toast.makeText(getApplicationContext(), "已经预加载了!", Toast.LENGTH_SHORT).show();
                    } else {//不在预加载时才进行预加载
                        // loading becomes true here, and appendItems, running synchronously on
                        // this thread, sets it back to false before the listener returns.
                        loading = !loading;
                        appendItems();
                    }
                }
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // A recreated screen opens its own connection, so this one's socket and thread end here.
        webSocketClient.close();
    }

    /**
     * Binds each string into the ttv_time view of an item_today_list row.
     */
    public class StringAdapter extends BaseQuickAdapter<String, BaseViewHolder> {

        public StringAdapter(int layoutResId, @Nullable List<String> data) {
            super(layoutResId, data);
        }

        @Override
        public void convert(@NonNull BaseViewHolder holder, String item) {
            holder.setText(R.id.ttv_time, item);
        }
    }


}
