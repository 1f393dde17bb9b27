/*
 * Passes image results through unchanged while warming some of them for drawing. For requests that
 * are not prefetches, it wraps the downstream consumer. The wrapper checks each static bitmap's
 * byte size against the inclusive range [minSize, maxSize] and calls prepareToDraw on those that
 * fit. Prefetch requests skip the wrapper entirely. Every result, null or not, still reaches the
 * caller's consumer in its original form.
 */
package unnamed;

import android.graphics.Bitmap;

import com.facebook.common.internal.Preconditions;
import com.facebook.common.references.CloseableReference;
import com.facebook.imagepipeline.image.CloseableImage;
import com.facebook.imagepipeline.image.CloseableStaticBitmap;
import com.facebook.imagepipeline.producers.Consumer;
import com.facebook.imagepipeline.producers.DelegatingConsumer;
import com.facebook.imagepipeline.producers.Producer;
import com.facebook.imagepipeline.producers.ProducerContext;

public class BitmapSizeFilterProducer implements Producer<CloseableReference<CloseableImage>> {

    public final Producer<CloseableReference<CloseableImage>> inputProducer;
    public final int minSize;
    public final int maxSize;

    public BitmapSizeFilterProducer(Producer<CloseableReference<CloseableImage>> inputProducer, int minSize, int maxSize) {
        // minSize may equal maxSize, which leaves exactly one accepted byte size; a reversed range
        // fails here at construction.
        Preconditions.checkArgument(minSize <= maxSize);
        this.inputProducer = Preconditions.checkNotNull(inputProducer);
        this.minSize = minSize;
        this.maxSize = maxSize;
    }

    @Override
    public void produceResults(Consumer<CloseableReference<CloseableImage>> consumer, ProducerContext context) {
        // Prefetch results go straight to the caller's consumer, so nothing is prepared for
        // drawing on that path.
        if (context.isPrefetch()) {
            inputProducer.produceResults(consumer, context);
        } else {
            BitmapSizeFilterConsumer sizeFilterConsumer = new BitmapSizeFilterConsumer(consumer, minSize, maxSize);
            inputProducer.produceResults(sizeFilterConsumer, context);
        }
    }

    public static class BitmapSizeFilterConsumer
            extends DelegatingConsumer<CloseableReference<CloseableImage>, CloseableReference<CloseableImage>> {

        public final int minSize;
        public final int maxSize;

        public BitmapSizeFilterConsumer(Consumer<CloseableReference<CloseableImage>> consumer, int minSize, int maxSize) {
            super(consumer);
            this.minSize = minSize;
            this.maxSize = maxSize;
        }

        @Override
        public void onNewResultImpl(CloseableReference<CloseableImage> inputRef, int statusFlags) {
            // The check runs before forwarding, and forwarding happens whatever the check decides,
            // so the filter never drops or delays a result.
            checkBitmapSize(inputRef);
            getConsumer().onNewResult(inputRef, statusFlags);
        }

        public final void checkBitmapSize(CloseableReference<CloseableImage> inputRef) {
            // Null or already released references are ignored rather than dereferenced.
            if (inputRef == null || !inputRef.isValid()) {
                return;
            }

            CloseableImage bitmapImage = inputRef.get();
            // Only static bitmaps are considered; closed images and any other CloseableImage type
            // pass by untouched.
            if (bitmapImage == null || bitmapImage.isClosed() || !(bitmapImage instanceof CloseableStaticBitmap)) {
                return;
            }

            Bitmap bitmap = ((CloseableStaticBitmap) bitmapImage).getUnderlyingBitmap();
            if (bitmap == null) {
                return;
            }

            // 计算位图大小
            int bitmapSize = bitmap.getRowBytes() * bitmap.getHeight();
            // Both bounds are inclusive, so with a range of 1000 to 480000 a bitmap of exactly
            // 480000 bytes is still prepared.
            if (bitmapSize < minSize || bitmapSize > maxSize) {
                return;
            }

            // 大小在范围内时预先准备绘制
            bitmap.prepareToDraw();
        }
    }
}
