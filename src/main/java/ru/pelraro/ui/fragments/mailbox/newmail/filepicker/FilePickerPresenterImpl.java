/*
 * Keeps the list of recent-media view models that it last loaded and gave to the view.
 * loadThumbnails checks read permission, then runs LoadThumbnails through the launcher on the
 * executor that the command selects. The callback stores and shows the result. Clicks toggle a
 * model's tick in that list, update the view, and report the file's path to the
 * DataChangeListener. Picture loading goes to the AsyncThumbnailLoader, and button clicks go to
 * the UiCallback.
 */
package ru.pelraro.ui.fragments.mailbox.newmail.filepicker;

import android.widget.ImageView;

import java.util.Collections;
import java.util.List;

import ru.pelraro.filemanager.loaders.AsyncThumbnailLoader;
import ru.pelraro.filemanager.thumbsource.ThumbnailSource;
import ru.pelraro.logic.cmd.CommandLauncher;
import ru.pelraro.logic.content.impl.CommonDataManager;
import ru.pelraro.mailbox.cmd.BaseMailCommand;
import ru.pelraro.mailbox.cmd.CodeExecutor;
import ru.pelraro.mailbox.cmd.Command;
import ru.pelraro.mailbox.cmd.Command2;

/** Lists the recent media in the background and keeps which of them are ticked to be attached. */
public class FilePickerPresenterImpl implements FilePickerPresenter {

    private final FilePickerView view;
    private final ThumbnailSource thumbSource;
    private final CommandLauncher<ThumbnailsResult> commandLauncher;
    private final AsyncThumbnailLoader thumbLoader;
    private final UiCallback uiCallback;
    private final DataChangeListener dataChangeListener;
    private final Parameters parameters;
    /**
     * The list starts empty, and only a successful load replaces it, so the view always shows the
     * last good list.
     */
    private List<ThumbnailViewModel> thumbnails = Collections.emptyList();

    public FilePickerPresenterImpl(FilePickerView view, ThumbnailSource thumbSource, CommonDataManager dataManager,
                                   CommandLauncher<ThumbnailsResult> commandLauncher, AsyncThumbnailLoader thumbLoader,
                                   UiCallback uiCallback, DataChangeListener dataChangeListener, Parameters parameters) {
        this.view = view;
        this.thumbSource = thumbSource;
        this.commandLauncher = commandLauncher;
        this.thumbLoader = thumbLoader;
        this.uiCallback = uiCallback;
        this.dataChangeListener = dataChangeListener;
        this.parameters = parameters;
    }

    @Override
    public void loadThumbnails() {
        if (!thumbSource.isPermitted()) {
            // No command is started while storage cannot be read. The view shows the
            // missing-permission state, and onRequestPermissionClicked leads to the request.
            view.setPermissionMissing(true);
            return;
        }
        // This state is cleared before the load, so a picker whose permission was granted later
        // hides that state again.
        view.setPermissionMissing(false);
        commandLauncher.launch(new LoadThumbnails(thumbSource, parameters.getLimit()), new Command2.CommandCallback<ThumbnailsResult>() {
            @Override
            public void onDone(ThumbnailsResult result) {
                // The result replaces the whole list, and later clicks index this new list.
                thumbnails = result.getThumbnails();
                view.setThumbnails(thumbnails);
            }

            @Override
            public void onError(Exception e) {
                // On failure the view gets the previous list again, which is empty if no load has
                // succeeded yet.
                view.setThumbnails(thumbnails);
            }

            @Override
            public void onCancelled() {
            }
        });
    }

    @Override
    public void loadThumbnail(ThumbnailViewModel item, ImageView imageView, int maxWidth, int maxHeight, ThumbnailSizeListener sizeListener) {
        thumbLoader.load(item.getPath(), imageView, maxWidth, maxHeight, sizeListener);
    }

    @Override
    public void onThumbnailClicked(int position) {
        // Position must index the list last shown; a position from an older list can tick the
        // wrong file or throw IndexOutOfBoundsException.
        ThumbnailViewModel item = thumbnails.get(position);
        item.setChecked(!item.isChecked());
        view.notifyChecked(position);
        // The view is updated first, then the listener gets the path with the tick's new state,
        // true when the file was just ticked.
        dataChangeListener.onFileChecked(item.getPath(), item.isChecked());
    }

    @Override
    public void onOpenAllMediaClicked() {
        uiCallback.openAllMedia();
    }

    @Override
    public void onRequestPermissionClicked() {
        uiCallback.requestPermission();
    }

    private static class LoadThumbnails extends BaseMailCommand<ThumbnailSource, ThumbnailsResult> {
        private final int limit;

        LoadThumbnails(ThumbnailSource source, int limit) {
            super(source);
            this.limit = limit;
        }

        @Override
        protected ThumbnailsResult onExecute(Command selector) {
            // getThumbnails receives the limit from Parameters, which caps the list at that many
            // recent files.
            return new ThumbnailsResult(getParams().getThumbnails(limit));
        }

        @Override
        protected CodeExecutor selectCodeExecutor(Command selector) {
            // The command asks the selector for the executor named "THUMBNAILS", so the work runs
            // on that executor.
            return selector.getExecutor("THUMBNAILS");
        }
    }
}
