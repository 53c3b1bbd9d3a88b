/*
 * Times the phases of an OkHttp call from listener callbacks. Each hooked event goes through
 * recordEvent, which stamps System.nanoTime relative to the call start and turns the gap between
 * paired events into whole milliseconds. Start stamps and results are public fields; if one
 * instance sees several calls, values from an earlier call stay until overwritten.
 */
package com.obrazo.sdk.networking;

import androidx.annotation.Nullable;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.util.List;

import okhttp3.Call;
import okhttp3.EventListener;
import okhttp3.Handshake;

public class RequestEventListener extends EventListener {
    public long callStartTime;
    public long secureConnectStartTime;
    public long secureConnectEndTime;
    
    public int dnsLookupTime;
    public int tlsSetupTime;
    public int tcpConnectTime;
    public int latency;
    
    public long dnsStartTime;
    public long dnsEndTime;
    public long connectStartTime;

    public final void recordEvent(String event) {
        final long currentTime = System.nanoTime();
        if(event.equals("callStart")) {
            callStartTime = currentTime;
        }

        // Every later event is measured against callStartTime, so callStart must arrive first;
        // OkHttp delivers it before the DNS and connect events.
        final long relativeTime = currentTime - callStartTime;
        if(event.equals("dnsStart")) {
            dnsStartTime = relativeTime;
        }
        if(event.equals("dnsEnd")) {
            dnsEndTime = relativeTime;
            // Example: dnsStart at 2,000,000 ns and dnsEnd at 14,700,000 ns give 12.7 ms, which
            // the int cast truncates to 12.
            double result = (dnsEndTime - dnsStartTime);
            result = result / 1000000; // nanoseconds to milliseconds.
            dnsLookupTime = (int) result;
        }
        if(event.equals("connectStart")) {
            connectStartTime = relativeTime;
        }
        if(event.equals("secureConnectStart")) {
            secureConnectStartTime = relativeTime;
            // The gap from connectStart to secureConnectStart is the TCP handshake, also stored as
            // latency. On a plain HTTP connection this event never arrives, and on a reused pooled
            // connection no connect events fire at all, so both fields keep their earlier values.
            double result = (secureConnectStartTime - connectStartTime);
            result = result / 1000000; // nanoseconds to milliseconds.
            tcpConnectTime = (int) result;
            latency = tcpConnectTime;
        }
        if(event.equals("secureConnectEnd")) {
            secureConnectEndTime = relativeTime;
            // TLS time covers only secureConnectStart to secureConnectEnd and excludes TCP setup.
            double result = (secureConnectEndTime - secureConnectStartTime);
            result = result / 1000000; // nanoseconds to milliseconds.
            tlsSetupTime = (int) result;
        }
    }

    @Override
    public void callStart(Call call) {
        recordEvent("callStart");
    }

    @Override
    public void dnsStart(Call call, String domainName) {
        recordEvent("dnsStart");
    }

    @Override
    public void dnsEnd(Call call, String domainName, List<InetAddress> inetAddressList) {
        recordEvent("dnsEnd");
    }

    @Override
    public void connectStart(Call call, InetSocketAddress inetSocketAddress, Proxy proxy) {
        recordEvent("connectStart");
    }

    @Override
    public void secureConnectStart(Call call) {
        recordEvent("secureConnectStart");
    }

    @Override
    public void secureConnectEnd(Call call, @Nullable Handshake handshake) {
        recordEvent("secureConnectEnd");
    }
}
