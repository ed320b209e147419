/*
 * Downloads a playout file's text from a URL through the Fabrix client for the message and writes
 * it to the given file path, returning a plain ack when both steps succeed. Every failure,
 * including an empty download or a failed write, is thrown as a RuntimeException instead of being
 * answered with a nack.
 */
package com.sysavio.fabrix.adaptor;

import com.ericsson.cms.prepack.common.util.RemoteContentNASFileUtil;
import com.mediakind.neptune.common.log.TitleWoContextLogger;
import com.sysavio.fabrix.client.FabrixClient;
import com.sysavio.fabrix.client.FabrixException;
import com.sysavio.watchpoint.communication.Util;
import com.sysavio.workflow.adaptor.conf.IDispatcherConfiguration;
import com.sysavio.workflow.comm.IDestination;
import com.sysavio.workflow.message.WorkflowMessage;
import com.sysavio.workflow.message.WorkflowMessageFactory;

import java.io.IOException;

import org.apache.log4j.Logger;

public class SavePlayoutFileDispatcher extends AbstractMessageDispatcher {
    private static Logger logger = new TitleWoContextLogger(Logger.getLogger(SavePlayoutFileDispatcher.class));

    public static final String REQUEST_URL = "url";
    public static final String FILE_PATH = "filePath";

    public SavePlayoutFileDispatcher(IDispatcherConfiguration conf, IDestination destination) {
        super(conf, destination);
    }

    @Override
    protected WorkflowMessage performOperation(WorkflowMessage message) {
        // Both url and filePath must be present before any request is made.
        Util.validateRequired(message, new String[] { REQUEST_URL, FILE_PATH });
        String url = Util.getStringValueTrimmed(message, REQUEST_URL);
        String filePath = Util.getStringValueTrimmed(message, FILE_PATH);

        if (logger.isDebugEnabled()) {
            logger.debug("URL: " + url);
            logger.debug("File Path: " + filePath);
        }

        try {
            FabrixClient client = getFabrixClient(message);
            String response = client.requestURL(url);

            // An empty body counts as a failed download, so an empty file is never written.
            if (response == null || response.isEmpty()) {
                throw new RuntimeException("unable to retrieve playoutFile with URL " + url);
            }

            if (!RemoteContentNASFileUtil.writeFile(filePath, response)) {
                throw new RuntimeException("unable to write playoutFile to " + filePath);
            }
        }
        catch (FabrixException fe) {
            throw new RuntimeException(fe.getMessage(), fe);
        }
        catch (IOException ioe) {
            throw new RuntimeException(ioe.getMessage(), ioe);
        }

        return WorkflowMessageFactory.createAckMessage(message);
    }

}
