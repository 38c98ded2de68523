/*
 * Carries home base requests over TCP. execute resolves the task's home base and connects, then
 * loops: the task prepares a step, the frame is written, and receive reads reply frames into the
 * response until one is marked last or an error frame arrives. The loop repeats while the task
 * reports isSecure. readFully reads with a short socket timeout so it can notice thread
 * interruption and measure idle time itself. One shared instance serves all tasks; per-call state
 * lives on the stack, and only logger is shared.
 */
package unnamed;

import android.text.TextUtils;

import java.io.BufferedOutputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.net.ConnectException;
import java.net.InetSocketAddress;
import java.net.ProtocolException;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.concurrent.ExecutionException;

import org.json.JSONException;

/**
 * Home base transport. Runs every {@link P2PTask} against the address of the connection type its task resolved.
 * <p>
 * Framing: plain TCP, one connection per task, every number big-endian as DataOutputStream writes it.
 * 
 * <pre>
 * request frame (app to home base), one per task.execute() step:
 *   type     u8    task.getMessageType()
 *   id       i32   task.getRequestId(), which ShareDownloadTask signs
 *   uuid     UTF   the home base the frame is for (a relay routes on it)
 *   client   UTF   the account email, "" without one; the home base finds the signing key by it
 *   arg      UTF   the buildBody argument: the home base db version
 *   sigLen   u16   then sig, task.buildBody(arg)
 *   dataLen  i32   then data, task.getData()
 * reply frame (home base to app):
 *   type     u8    reply type; 255 is an error, its data the error code (or JSON code/msg for 208 and 220)
 *   last     u8    1 on the last frame answering one request frame
 *   sigLen   u16   then sig, the home base signature the response computes in onPacket; empty when it signs none
 *   dataLen  i32   then data
 * </pre>
 * 
 * Upload data (200) and upload cancel (203) get no reply; every other request frame is answered by reply frames up
 * to the one marked last, or by one error frame.
 */
public final class P2PService extends RequestService
{
    /**
     * Created eagerly; getInstance always returns this one object.
     */
    private static RequestService instance = new P2PService();

    /**
     * Connect and idle read limits, in milliseconds. A ping gets the short one so discovery always ends.
     */
    private static final int PING_TIMEOUT = 5000;
    /**
     * Connect waits min(task timeout, this), which is 5000 ms for a ping and 15000 ms otherwise.
     */
    private static final int CONNECT_TIMEOUT = 15000;
    private static final int READ_TIMEOUT = 30000;

    /**
     * Socket reads wake this often to notice an interrupted thread.
     */
    private static final int POLL_INTERVAL = 250;

    /**
     * 16 MiB, or 16777216 bytes; caps the payload buffer allocated from a length the peer sends.
     */
    private static final int MAX_FRAME = 16 * 1024 * 1024;

    private Logger2 logger = Logger2.getInstance("Misc." + getClass().getSimpleName());

    private P2PService()
    {
    }

    public static RequestService getInstance()
    {
        return instance;
    }

    /**
     * Sends the task's frames and passes each reply frame to its response.
     */
    @Override
    final void execute(Request request, Response response)
            throws IOException, InterruptedException, InvalidKeyException, NoSuchAlgorithmException,
            ExecutionException, JSONException
    {
        // Callers must pass a P2PTask and a HomeBaseResponse; anything else throws
        // ClassCastException.
        P2PTask task = (P2PTask) request;
        HomeBaseResponse reply = (HomeBaseResponse) response;
        Socket socket = null;
        try
        {
            HomeBaseServer server = task.resolveHomeBase();
            if (server == null)
            {
                // Thrown before any socket exists, so the finally block only cancels the reply.
                throw new ConnectException("No home base to reach");
            }
            String ip = server.getTargetIp();
            int port = server.getTargetPort();
            if (TextUtils.isEmpty(ip) || port <= 0)
            {
                throw new ConnectException("Home base has no address for connection type " + server.getConnType());
            }
            int timeout = task instanceof PingRequest ? PING_TIMEOUT : READ_TIMEOUT;
            logger.info("Connecting to " + ip + ":" + port + " (" + server.getConnType() + ") for "
                    + task.getClass().getSimpleName());
            socket = new Socket();
            socket.connect(new InetSocketAddress(ip, port), Math.min(timeout, CONNECT_TIMEOUT));
            // Reads block at most 250 ms; readFully catches the resulting timeouts and enforces
            // the real idle limit itself.
            socket.setSoTimeout(POLL_INTERVAL);
            // Disables Nagle so each flushed frame is sent without waiting for more data.
            socket.setTcpNoDelay(true);
            InputStream in = socket.getInputStream();
            // Buffered so a frame's fields leave together; the flush after each frame is what
            // sends it.
            DataOutputStream out = new DataOutputStream(new BufferedOutputStream(socket.getOutputStream()));

            // writeUTF throws NullPointerException on null, so missing values become empty
            // strings.
            String arg = server.getDbVersion() != null ? server.getDbVersion() : "";
            GalririxUser user = AppPreferences.getAccountCredentials();
            String client = user != null && user.email != null ? user.email : "";
            String uuid = server.getUuid() != null ? server.getUuid() : "";
            // Runs at least once; isSecure decides whether another step follows on the same
            // connection.
            do
            {
                checkInterrupted();
                // execute() fills data, and buildBody() signs it, so they run in this order.
                task.execute();
                byte[] data = task.getData();
                if (data == null)
                {
                    // A step with no data sends nothing and ends the exchange.
                    break;
                }
                int type = task.getMessageType();
                byte[] sig = task.buildBody(arg);
                if (sig == null)
                {
                    // A missing signature is sent with length 0.
                    sig = new byte[0];
                }
                out.writeByte(type);
                out.writeInt(task.getRequestId());
                out.writeUTF(uuid);
                out.writeUTF(client);
                // writeUTF throws UTFDataFormatException for text above 65535 encoded bytes.
                out.writeUTF(arg);
                // writeShort keeps only the low 16 bits, so sig must be shorter than 65536 bytes.
                out.writeShort(sig.length);
                out.write(sig);
                out.writeInt(data.length);
                out.write(data);
                out.flush();
                // Upload data gets no reply; its size is reported to the response instead.
                if (type == 200)
                {
                    reply.onLongReceived(data.length);
                }
                else if (type != 203 && !receive(in, reply, timeout))
                {
                    // An error frame ends the loop even when isSecure would continue it.
                    break;
                }
            }
            while (task.isSecure());
        }
        finally
        {
            // Runs on success, error and interrupt alike, so the response is always cancelled and
            // the socket always closed.
            reply.cancel();
            if (socket != null)
            {
                socket.close();
            }
        }
    }

    /**
     * Reads the reply frames to one request frame.
     * 
     * @return false when an error frame ended the exchange.
     */
    private boolean receive(InputStream in, HomeBaseResponse reply, int timeout)
            throws IOException, InterruptedException, InvalidKeyException, NoSuchAlgorithmException, JSONException
    {
        // head holds the type, the last flag, then the two bytes of the signature length.
        byte[] head = new byte[4];
        byte[] length = new byte[4];
        for (;;)
        {
            readFully(in, head, timeout);
            int type = head[0] & 0xFF;
            boolean last = head[1] != 0;
            // Unsigned big-endian 16-bit value: bytes 0x01 0x00 give 256.
            byte[] sig = new byte[((head[2] & 0xFF) << 8) | (head[3] & 0xFF)];
            readFully(in, sig, timeout);
            readFully(in, length, timeout);
            // Big-endian 32-bit value: bytes 00 00 01 00 give 256, and a set top bit gives a
            // negative size, which is rejected below.
            int size = ((length[0] & 0xFF) << 24) | ((length[1] & 0xFF) << 16) | ((length[2] & 0xFF) << 8)
                    | (length[3] & 0xFF);
            // Checked before allocation, so a bad length never sizes a huge buffer.
            if (size < 0 || size > MAX_FRAME)
            {
                throw new ProtocolException("Bad home base frame length " + size);
            }
            byte[] payload = new byte[size];
            readFully(in, payload, timeout);

            if (type == 255)
            {
                logger.info("Home base error for " + reply.getClass().getSimpleName());
                // The error payload goes to onResponse instead of onPacket, and no signature check
                // applies.
                reply.onResponse(payload, type);
                return false;
            }
            // Cleared so a signature left from an earlier frame is not compared; onPacket sets it
            // only when it computes one.
            reply.signature = null;
            reply.onPacket(payload, type, payload.length);
            if (reply instanceof FileDownloadTask && type == ((FileDownloadTask) reply).getDataCode())
            {
                reply.onIntReceived(payload.length);
            }
            // A reply that computed no signature skips this check.
            if (reply.signature != null && !Arrays.equals(reply.signature, sig))
            {
                // The error code is set before throwing, so the response holds the reason.
                reply.errorCode = ServerErrorCode.incorrectSignature;
                throw new IncorrectSignatureException("Home base signature does not match");
            }
            if (last)
            {
                // Not last, so the loop keeps reading frames for the same request.
                return true;
            }
        }
    }

    /**
     * Fills the buffer, failing when the home base stays silent for the given time or the thread is interrupted.
     */
    private void readFully(InputStream in, byte[] buffer, int timeout) throws IOException, InterruptedException
    {
        int offset = 0;
        // Idle time restarts after every successful read, so the limit measures silence, not total
        // transfer time: a 30000 ms limit allows about 120 empty 250 ms polls in a row.
        long idleSince = System.currentTimeMillis();
        while (offset < buffer.length)
        {
            int read;
            try
            {
                read = in.read(buffer, offset, buffer.length - offset);
            }
            catch (SocketTimeoutException e)
            {
                // Checking here is how an interrupt during a silent wait is noticed within about
                // 250 ms.
                checkInterrupted();
                if (System.currentTimeMillis() - idleSince >= timeout)
                {
                    throw new SocketTimeoutException("Home base did not answer within " + timeout + " ms");
                }
                continue;
            }
            if (read < 0)
            {
                // -1 before the buffer is full means the peer closed before the frame was
                // complete.
                throw new EOFException("Home base closed the connection");
            }
            offset += read;
            idleSince = System.currentTimeMillis();
        }
    }

    private static void checkInterrupted() throws InterruptedException
    {
        // Thread.interrupted clears the flag as it reads it, and the thrown exception carries the
        // interruption onward.
        if (Thread.interrupted())
        {
            throw new InterruptedException();
        }
    }
}
